/*
 * Turns a list of BookingSelection entries into RecyclerView rows that each show a room's
 * thumbnail, title, struck-through old price, current price and a line with the nights and the
 * price per night, plus a book button and a panel that opens on tap. RoomViewHolder looks up and
 * styles every view once. onBindViewHolder fills the summary on every bind, and it fills the panel
 * through bindFeatureIcons, bindImages and bindDescription only for the row whose position equals
 * selectedPosition. A row tap opens or closes the panel with a height animation, updates
 * selectedPosition, clears the shared expandedViews cache and asks RecyclerView to rebind the
 * affected rows, so at most one position is marked expanded. Book taps and row taps go to the
 * optional listeners with the position captured at bind time.
 */
package at.evterel.hotelvienna.adapters;

import app.util.AppLogger;
import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;
import app.util.ImageLoader;
import app.util.NumberUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.atlibrary.view.slidinggallery.ATSlidingGallery;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.views.booking.BookingSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the expansion state in two fields shared by all rows: selectedPosition, the single
 * position whose panel is shown, and expandedViews, the gallery images built for that position.
 */
public class BookingRoomAdapter extends RecyclerView.Adapter<BookingRoomAdapter.RoomViewHolder> {

    // ========================================================
    // // Listener
    // ========================================================

    public interface OnItemClickListener {

        /**
         * Called after the row has done its own expand or collapse handling, with the tapped row
         * view and the position the row was bound at.
         */
        void onItemClick(View view, int position);

    }

    /**
     * Optional; while null, row taps still expand and collapse but no one is notified.
     */
    private OnItemClickListener itemClickListener = null;

    // ========================================================
    // // Booking Listener
    // ========================================================

    public interface OnBookListener {

        /**
         * Receives the position the row was bound at; taps that DeviceUtils reports as a double
         * click are dropped before this is called.
         */
        void onBookClick(int position);

    }

    /**
     * Read during each bind, so a listener set after rows are bound reaches those rows only on
     * their next bind; while null, no new click listener is attached to book buttons.
     */
    private OnBookListener bookListener = null;

    // ========================================================
    // ViewHolder
    // ========================================================

    public static class RoomViewHolder extends RecyclerView.ViewHolder {

        // _____ Main _____

        public ImageView roomImage;

        public TextView titleText;

        /**
         * Shows the discount value, struck through and in red, as set up in onBindViewHolder.
         */
        public TextView oldPriceText;

        public TextView priceText;

        /**
         * Shows the night count followed by the formatted price per night.
         */
        public TextView dateText;

        /**
         * A TextView used as the button; the constructor replaces its background.
         */
        public TextView bookButton;

        /**
         * The collapsible panel; the row click handler reads its visibility to choose between
         * expanding and collapsing.
         */
        public LinearLayout expandingZone;

        // _____ Expanded Panel _____

        public ATSlidingGallery roomImageGallery;

        public TextView descriptionText;

        public TextView breakfastText;

        /**
         * Each feature icon from here on is shown or hidden by the matching Room flag in
         * bindFeatureIcons.
         */
        public ImageView acIcon;

        public ImageView balconyIcon;

        public ImageView bathrobeIcon;

        public ImageView bidetIcon;

        public ImageView blurayIcon;

        public ImageView carpetIcon;

        public ImageView cdIcon;

        public ImageView clothesHangerIcon;

        public ImageView couchIcon;

        public ImageView coffeeIcon;

        public ImageView cupboardIcon;

        public ImageView deskIcon;

        public ImageView detergentIcon;

        public ImageView dressingRoomIcon;

        public ImageView dvdIcon;

        public ImageView blanketIcon;

        public ImageView electricKettleIcon;

        public ImageView electricIronIcon;

        public ImageView fireplaceIcon;

        public ImageView gameConsoleIcon;

        public ImageView gamesIcon;

        public ImageView hairDryerIcon;

        public ImageView heatingIcon;

        public ImageView ipadIcon;

        public ImageView laptopIcon;

        public ImageView laptopSafeIcon;

        public ImageView linenIcon;

        public ImageView marbleIcon;

        public ImageView mosquitoNetIcon;

        public ImageView pcIcon;

        public ImageView poolIcon;

        public ImageView privateEntryIcon;

        public ImageView safeIcon;

        public ImageView saunaIcon;

        public ImageView showerIcon;

        public ImageView slippersIcon;

        public ImageView soundproofingIcon;

        public ImageView toiletIcon;

        public ImageView toiletriesIcon;

        public ImageView tubIcon;

        public ImageView ventilatorIcon;

        public ImageView vhsIcon;

        public ImageView wakeUpServiceIcon;

        public ImageView wakeUpCallIcon;

        public ImageView washMachineIcon;

        public ImageView whirlpoolIcon;

        public ImageView wifiIcon;

        public ImageView wifiPayIcon;

        public ImageView woodFloorIcon;

        public ImageView additionalToiletIcon;

        public ImageView seaViewIcon;

        public ImageView gardenViewIcon;

        public ImageView poolViewIcon;

        public ImageView mountainViewIcon;

        public ImageView landmarkViewIcon;

        public ImageView cityViewIcon;

        public ImageView riverViewIcon;

        public ImageView kitchenetteIcon;

        public ImageView minibarIcon;

        public ImageView noSmokingIcon;

        public ImageView radioIcon;

        public ImageView roomServiceIcon;

        public ImageView tvIcon;

        public ImageView windowIcon;

        // ======================================================

        public RoomViewHolder(Context context, View itemView) {
            // Every view is found and styled once here, so onBindViewHolder only sets content and
            // visibility on a recycled holder.
            super(itemView);

            // _____ Main _____

            roomImage = itemView.findViewById(R.id.view_booking_room_list_item_image);
            titleText = itemView.findViewById(R.id.view_booking_room_list_item_title);
            // Title and price use the condensed font path; the other text views use the default
            // font.
            FontUtils.applyFont(context, titleText, FontUtils.condensedFontPath);

            oldPriceText = itemView.findViewById(R.id.view_booking_room_list_item_old_price);
            FontUtils.applyDefaultFont(context, oldPriceText);

            priceText = itemView.findViewById(R.id.view_booking_room_list_item_price);
            FontUtils.applyFont(context, priceText, FontUtils.condensedFontPath);

            dateText = itemView.findViewById(R.id.view_booking_room_list_item_date);
            FontUtils.applyDefaultFont(context, dateText);

            bookButton = itemView.findViewById(R.id.view_booking_room_list_item_booking_button);
            // Replaces the button background with a selector that DrawableUtils builds from the
            // ColorUtils blue and dark blue.
            bookButton.setBackgroundDrawable(DrawableUtils.createTwoColorSelector(ColorUtils.getBlue(), ColorUtils.getDarkBlue(), 126.0F));

            FontUtils.applyDefaultFont(context, bookButton);

            expandingZone =
                itemView.findViewById(R.id.view_booking_room_list_item_expanding_zone);

            // _____ Expanded Panel _____

            roomImageGallery =
                itemView.findViewById(R.id.view_booking_room_list_item_room_image_gallery);
            // The gallery's indicator icons and navigation background are fixed per holder; its
            // images arrive later through bindImages.
            roomImageGallery.setIndicatorIcons(R.mipmap.icon_indicator_display, R.mipmap.icon_indicator_hide);
            roomImageGallery.setNavLayoutBackground(R.drawable.news_list_item_title_bg);

            descriptionText =
                itemView.findViewById(R.id.view_booking_room_list_item_room_description_text);
            FontUtils.applyDefaultFont(context, descriptionText);

            breakfastText = itemView.findViewById(R.id.view_booking_room_list_item_breakfast);
            FontUtils.applyDefaultFont(context, breakfastText);

            // bindFeatureIcons calls setVisibility on every icon field, so each one needs its
            // lookup here and a matching id in the inflated layout.
            acIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_ac);

            balconyIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_balkon);

            bathrobeIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_bathrobe);

            bidetIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_bidet);

            blurayIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_blueray);

            carpetIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_carpet);

            cdIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_cd);

            clothesHangerIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_clothes_hanger);

            couchIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_couch);

            coffeeIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_coffee);

            cupboardIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_cupboard);

            deskIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_desk);

            detergentIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_detergent);

            dressingRoomIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_dressing_room);

            dvdIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_dvd);

            blanketIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_blanket);

            electricKettleIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_electric_kettle);

            electricIronIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_electric_iron);

            fireplaceIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_fireplace);

            gameConsoleIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_game_console);

            gamesIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_games);

            hairDryerIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_hair_dryer);

            heatingIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_heating);

            ipadIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_ipad_icon);

            laptopIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_laptop);

            laptopSafeIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_laptopsafe);

            linenIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_linen);

            marbleIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_marmor);

            mosquitoNetIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_mosquitonet);

            pcIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_pc_icon);

            poolIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_pool);

            privateEntryIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_private_entry);

            safeIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_safe);

            saunaIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_sauna);

            showerIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_shower);

            slippersIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_slippers);

            soundproofingIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_soundproofing);

            toiletIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_toilet);

            toiletriesIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_toileteries);

            tubIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_tub);

            ventilatorIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_ventilator);

            vhsIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_vhs);

            wakeUpServiceIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_wake_up_service);

            wakeUpCallIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_wake_up_call);

            washMachineIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_wash_machine);

            whirlpoolIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_whirlpool);

            wifiIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_wifi);

            wifiPayIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_wifi_pay);

            woodFloorIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_woodfloor);

            additionalToiletIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_additional_toilet);

            seaViewIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_seaview);

            gardenViewIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_gardenview);

            poolViewIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_poolview);

            mountainViewIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_mountainview);

            landmarkViewIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_landmarkview);

            cityViewIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_cityview);

            riverViewIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_riverview);

            kitchenetteIcon =
                itemView.findViewById(R.id.view_booking_room_list_item_icon_kitchenette);

            minibarIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_minibar);

            noSmokingIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_nosmoking);

            radioIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_radio);

            roomServiceIcon =
                    itemView.findViewById(R.id.view_booking_room_list_item_icon_roomservice);

            tvIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_tv);

            windowIcon = itemView.findViewById(R.id.view_booking_room_list_item_icon_window);

        }

    }

    /**
     * Used to inflate rows, load images, create gallery ImageViews and read string resources.
     */
    private Context context;

    /**
     * Stored as passed, not copied; getItemCount and onBindViewHolder read it directly, so a
     * change to the list needs a notify call or setItems.
     */
    private List<BookingSelection> items;

    /**
     * -1 means no row is expanded; any other value is the position whose panel onBindViewHolder
     * shows and fills.
     */
    private int selectedPosition = -1;

    /**
     * Gallery images for the expanded row, reused across binds of that row so they are not
     * recreated on each bind.
     */
    private List<ImageView> expandedViews = new ArrayList<ImageView>();

    /**
     * No listeners are set here; the book listener must be set before rows bind in order to be
     * attached, while the item listener is read at tap time.
     */
    public BookingRoomAdapter(Context context, List<BookingSelection> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the row gets its layout params, but does not attach it,
        // because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_booking_room_list_item, parent, false);
        // The holder's constructor does all view lookups and styling, once per created row.
        return new RoomViewHolder(context, view);
    }

    /**
     * Sets each feature icon to VISIBLE or GONE from the room's matching flag. Both branches are
     * needed because holders are recycled: a row that last showed a room with a sauna would
     * otherwise keep the sauna icon for a room without one.
     */
    private void bindFeatureIcons(Room room, RoomViewHolder holder) {

        if (room.hasAc) holder.acIcon.setVisibility(View.VISIBLE); else holder.acIcon.setVisibility(View.GONE);

        if (room.hasBalcony) holder.balconyIcon.setVisibility(View.VISIBLE); else holder.balconyIcon.setVisibility(View.GONE);

        if (room.hasBathrobe) holder.bathrobeIcon.setVisibility(View.VISIBLE); else holder.bathrobeIcon.setVisibility(View.GONE);

        if (room.hasBidet) holder.bidetIcon.setVisibility(View.VISIBLE); else holder.bidetIcon.setVisibility(View.GONE);

        if (room.hasBluray) holder.blurayIcon.setVisibility(View.VISIBLE); else holder.blurayIcon.setVisibility(View.GONE);

        if (room.hasCarpet) holder.carpetIcon.setVisibility(View.VISIBLE); else holder.carpetIcon.setVisibility(View.GONE);

        if (room.hasCd) holder.cdIcon.setVisibility(View.VISIBLE); else holder.cdIcon.setVisibility(View.GONE);

        if (room.hasClothesHanger) holder.clothesHangerIcon.setVisibility(View.VISIBLE); else holder.clothesHangerIcon.setVisibility(View.GONE);

        if (room.hasCouch) holder.couchIcon.setVisibility(View.VISIBLE); else holder.couchIcon.setVisibility(View.GONE);

        if (room.hasCoffee) holder.coffeeIcon.setVisibility(View.VISIBLE); else holder.coffeeIcon.setVisibility(View.GONE);

        if (room.hasCupboard) holder.cupboardIcon.setVisibility(View.VISIBLE); else holder.cupboardIcon.setVisibility(View.GONE);

        if (room.hasDesk) holder.deskIcon.setVisibility(View.VISIBLE); else holder.deskIcon.setVisibility(View.GONE);

        if (room.hasDetergent) holder.detergentIcon.setVisibility(View.VISIBLE); else holder.detergentIcon.setVisibility(View.GONE);

        if (room.hasDressingRoom) holder.dressingRoomIcon.setVisibility(View.VISIBLE); else holder.dressingRoomIcon.setVisibility(View.GONE);

        if (room.hasDvd) holder.dvdIcon.setVisibility(View.VISIBLE); else holder.dvdIcon.setVisibility(View.GONE);

        if (room.hasBlanket) holder.blanketIcon.setVisibility(View.VISIBLE); else holder.blanketIcon.setVisibility(View.GONE);

        if (room.hasElectricIron) holder.electricIronIcon.setVisibility(View.VISIBLE); else holder.electricIronIcon.setVisibility(View.GONE);

        if (room.hasElectricKettle) holder.electricKettleIcon.setVisibility(View.VISIBLE); else holder.electricKettleIcon.setVisibility(View.GONE);

        if (room.hasFireplace) holder.fireplaceIcon.setVisibility(View.VISIBLE); else holder.fireplaceIcon.setVisibility(View.GONE);

        if (room.hasGameConsole) holder.gameConsoleIcon.setVisibility(View.VISIBLE); else holder.gameConsoleIcon.setVisibility(View.GONE);

        if (room.hasGames) holder.gamesIcon.setVisibility(View.VISIBLE); else holder.gamesIcon.setVisibility(View.GONE);

        if (room.hasHairDryer) holder.hairDryerIcon.setVisibility(View.VISIBLE); else holder.hairDryerIcon.setVisibility(View.GONE);

        if (room.hasHeating) holder.heatingIcon.setVisibility(View.VISIBLE); else holder.heatingIcon.setVisibility(View.GONE);

        if (room.hasIpad) holder.ipadIcon.setVisibility(View.VISIBLE); else holder.ipadIcon.setVisibility(View.GONE);

        if (room.hasLaptop) holder.laptopIcon.setVisibility(View.VISIBLE); else holder.laptopIcon.setVisibility(View.GONE);

        if (room.hasLaptopSafe) holder.laptopSafeIcon.setVisibility(View.VISIBLE); else holder.laptopSafeIcon.setVisibility(View.GONE);

        if (room.hasLinen) holder.linenIcon.setVisibility(View.VISIBLE); else holder.linenIcon.setVisibility(View.GONE);

        if (room.hasMarble) holder.marbleIcon.setVisibility(View.VISIBLE); else holder.marbleIcon.setVisibility(View.GONE);

        if (room.hasMosquitoNet) holder.mosquitoNetIcon.setVisibility(View.VISIBLE); else holder.mosquitoNetIcon.setVisibility(View.GONE);

        if (room.hasPc) holder.pcIcon.setVisibility(View.VISIBLE); else holder.pcIcon.setVisibility(View.GONE);

        if (room.hasPool) holder.poolIcon.setVisibility(View.VISIBLE); else holder.poolIcon.setVisibility(View.GONE);

        if (room.hasPrivateEntry) holder.privateEntryIcon.setVisibility(View.VISIBLE); else holder.privateEntryIcon.setVisibility(View.GONE);

        if (room.hasSafe) holder.safeIcon.setVisibility(View.VISIBLE); else holder.safeIcon.setVisibility(View.GONE);

        if (room.hasSauna) holder.saunaIcon.setVisibility(View.VISIBLE); else holder.saunaIcon.setVisibility(View.GONE);

        if (room.hasShower) holder.showerIcon.setVisibility(View.VISIBLE); else holder.showerIcon.setVisibility(View.GONE);

        if (room.hasSlippers) holder.slippersIcon.setVisibility(View.VISIBLE); else holder.slippersIcon.setVisibility(View.GONE);

        if (room.hasSoundproofing) holder.soundproofingIcon.setVisibility(View.VISIBLE); else holder.soundproofingIcon.setVisibility(View.GONE);

        if (room.hasToilet) holder.toiletIcon.setVisibility(View.VISIBLE); else holder.toiletIcon.setVisibility(View.GONE);

        if (room.hasToiletries) holder.toiletriesIcon.setVisibility(View.VISIBLE); else holder.toiletriesIcon.setVisibility(View.GONE);

        if (room.hasTub) holder.tubIcon.setVisibility(View.VISIBLE); else holder.tubIcon.setVisibility(View.GONE);

        if (room.hasVentilator) holder.ventilatorIcon.setVisibility(View.VISIBLE); else holder.ventilatorIcon.setVisibility(View.GONE);

        if (room.hasVhs) holder.vhsIcon.setVisibility(View.VISIBLE); else holder.vhsIcon.setVisibility(View.GONE);

        if (room.hasWakeUpCall) holder.wakeUpCallIcon.setVisibility(View.VISIBLE); else holder.wakeUpCallIcon.setVisibility(View.GONE);

        if (room.hasWakeUpService) holder.wakeUpServiceIcon.setVisibility(View.VISIBLE); else holder.wakeUpServiceIcon.setVisibility(View.GONE);

        if (room.hasWashMachine) holder.washMachineIcon.setVisibility(View.VISIBLE); else holder.washMachineIcon.setVisibility(View.GONE);

        if (room.hasWhirlpool) holder.whirlpoolIcon.setVisibility(View.VISIBLE); else holder.whirlpoolIcon.setVisibility(View.GONE);

        if (room.hasWifi) holder.wifiIcon.setVisibility(View.VISIBLE); else holder.wifiIcon.setVisibility(View.GONE);

        if (room.hasWifiPay) holder.wifiPayIcon.setVisibility(View.VISIBLE); else holder.wifiPayIcon.setVisibility(View.GONE);

        if (room.hasWoodFloor) holder.woodFloorIcon.setVisibility(View.VISIBLE); else holder.woodFloorIcon.setVisibility(View.GONE);

        if (room.hasAdditionalToilet) holder.additionalToiletIcon.setVisibility(View.VISIBLE); else holder.additionalToiletIcon.setVisibility(View.GONE);

        if (room.hasSeaView) holder.seaViewIcon.setVisibility(View.VISIBLE); else holder.seaViewIcon.setVisibility(View.GONE);

        if (room.hasGardenView) holder.gardenViewIcon.setVisibility(View.VISIBLE); else holder.gardenViewIcon.setVisibility(View.GONE);

        if (room.hasPoolView) holder.poolViewIcon.setVisibility(View.VISIBLE); else holder.poolViewIcon.setVisibility(View.GONE);

        if (room.hasMountainView) holder.mountainViewIcon.setVisibility(View.VISIBLE); else holder.mountainViewIcon.setVisibility(View.GONE);

        if (room.hasLandmarkView) holder.landmarkViewIcon.setVisibility(View.VISIBLE); else holder.landmarkViewIcon.setVisibility(View.GONE);

        if (room.hasCityView) holder.cityViewIcon.setVisibility(View.VISIBLE); else holder.cityViewIcon.setVisibility(View.GONE);

        if (room.hasRiverView) holder.riverViewIcon.setVisibility(View.VISIBLE); else holder.riverViewIcon.setVisibility(View.GONE);

        if (room.hasKitchenette) holder.kitchenetteIcon.setVisibility(View.VISIBLE); else holder.kitchenetteIcon.setVisibility(View.GONE);

        if (room.hasMinibar) holder.minibarIcon.setVisibility(View.VISIBLE); else holder.minibarIcon.setVisibility(View.GONE);

        if (room.hasNoSmoking) holder.noSmokingIcon.setVisibility(View.VISIBLE); else holder.noSmokingIcon.setVisibility(View.GONE);

        if (room.hasRadio) holder.radioIcon.setVisibility(View.VISIBLE); else holder.radioIcon.setVisibility(View.GONE);

        if (room.hasRoomService) holder.roomServiceIcon.setVisibility(View.VISIBLE); else holder.roomServiceIcon.setVisibility(View.GONE);

        if (room.hasTv) holder.tvIcon.setVisibility(View.VISIBLE); else holder.tvIcon.setVisibility(View.GONE);

        if (room.hasWindow) holder.windowIcon.setVisibility(View.VISIBLE); else holder.windowIcon.setVisibility(View.GONE);

    }

    /**
     * Gives the gallery one center-cropped ImageView per image URL, each showing the placeholder
     * until its image loads.
     */
    private void bindImages(Room room, RoomViewHolder holder) {

        // expandedViews is built once and reused for every later bind until it is cleared. It is
        // cleared when the expanded row changes or collapses or the list is replaced, so the list
        // always belongs to the currently selected room.
        if (expandedViews.size() == 0) {
            List<String> urls = room.imageUrls;
            // c is the URL count, so a room with three URLs yields three ImageViews in list order.
            int c = urls.size();
            ImageView image;
            for (int i = 0; i < c; i++) {
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImageWithPlaceholder(context, urls.get(i), image, R.mipmap.image_placeholder);
                expandedViews.add(image);
            }
        }

        // Emptied first, so each rebind of the same holder starts from an empty gallery before the
        // list is passed in.
        holder.roomImageGallery.removeAllViews();
        holder.roomImageGallery.setImageViews(expandedViews);
    }

    /**
     * Binds the room description into the expanded panel.
     */
    private void bindDescription(Room room, RoomViewHolder holder) {
        // Set on every expanded bind, so a recycled holder does not keep another room's text.
        holder.descriptionText.setText(room.description);
    }

    /**
     * Builds the per-night price text: parses the string as a double, rounds it to two places with
     * NumberUtils, and for the de language swaps every dot for a comma. If rounding leaves 89.5,
     * the result is "89.5", or "89,5" in de; text that fails to parse keeps the default "0.0",
     * shown as "0,0" in de.
     */
    private String formatPrice(String price) {

        String pricePerNight = "0.0";
        try {
            pricePerNight = String.valueOf(NumberUtils.round(Double.valueOf(price), 2));
        } catch (NumberFormatException e) {
            // A parse failure is only logged, so the default text stays in place.
            e.printStackTrace();
        }
        if (AppConstants.language.equals("de") && (pricePerNight.contains("."))) {
            pricePerNight = pricePerNight.replace(".", ",");
        }
        return pricePerNight;
    }

    @Override
    public int getItemCount() {
        // One row per BookingSelection in the current list.
        return items.size();
    }

    @Override
    /** Binds the booking selection at the given position */
    public void onBindViewHolder(RoomViewHolder holder, final int position) {
        // Each BookingSelection supplies two objects: its rate field holds the rate, and its
        // roomType field holds the room description and features.
        final RoomRate rate = items.get(position).rate;
        final Room roomType = items.get(position).roomType;

        // Refreshed on every bind because a recycled row view may still carry the tag of another
        // position.
        holder.itemView.setTag(position);

        List<String> imageUrls = roomType.imageUrls;
        // Uses the first image URL as the thumbnail; a null or empty list falls back to the
        // placeholder resource, so a recycled ImageView does not keep another room's picture.
        if (imageUrls != null && imageUrls.size() > 0) {
            ImageLoader.loadImageWithPlaceholder(context, roomType.imageUrls.get(0), holder.roomImage, R.mipmap.image_placeholder);
        } else {
            ImageLoader.loadResourceImage(context, R.mipmap.image_placeholder, holder.roomImage);
        }
        holder.titleText.setText(roomType.getTitle());

        // Integer parsing accepts only whole numbers, so a discount such as "12.5" fails to parse,
        // stays 0 and shows " € 0,- ".
        int discount = 0;
        try {
            discount = Integer.valueOf(rate.getDiscount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Both spans cover the whole text, spaces included; a discount of 150 shows " € 150,- "
        // struck through in red.
        String discountText = " € " + discount + ",- ";
        SpannableString content = new SpannableString(discountText);
        content.setSpan(new StrikethroughSpan(), 0, discountText.length(),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.RED), 0, discountText.length(),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.oldPriceText.setText(content);

        // Parsed the same way as the discount: "240" shows "€ 240,- ", and text that does not
        // parse shows "€ 0,- ".
        int price = 0;
        try {
            price = Integer.valueOf(rate.getPrice());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.priceText.setText("€ " + price + ",- ");

        String date;
        // Exact string match: only "1" picks the singular label, so "2" or "01" use the plural
        // label.
        if (rate.getNights().equals("1")) {
            date = rate.getNights() + " " + context.getString(R.string.string_booking_list_date);
        } else {
            date = rate.getNights() + " " + context.getString(R.string.string_booking_list_dates);
        }

        // The price per night from formatPrice is appended after a space, so three nights in de
        // end with something like " 89,5" after the plural label.
        date = date + " " + formatPrice(rate.getPricePerNight());
        holder.dateText.setText(date);

        // Attached only when a book listener exists at bind time.
        if (bookListener != null) {
            holder.bookButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Drops a tap that DeviceUtils reports as a double click, so a quick second
                    // tap does not call onBookClick again.
                    if (DeviceUtils.isDoubleClick()) return;

                    // position is the value captured when the row was bound, not looked up at tap
                    // time.
                    bookListener.onBookClick(position);
                }
            });
        }

        // Set on every bind; the handler chooses between expand and collapse from the panel's
        // current visibility, not from selectedPosition.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.expandingZone.getVisibility() == View.GONE) {
                    // expand the zone

                    int previousExpandedPosition = -1;
                    // When another row was expanded, its cache is dropped and that row is queued
                    // for rebind; by the time it rebinds, selectedPosition no longer matches it,
                    // so its panel is hidden.
                    if (selectedPosition >= 0) {
                        previousExpandedPosition = selectedPosition;

                        // Cleared so that bindImages builds the gallery from the newly tapped room
                        // instead of reusing the previous room's images.
                        expandedViews.clear();

                        notifyItemChanged(previousExpandedPosition);
                    }

                    // set current position as expanded
                    selectedPosition = position;

                    // Animates the tapped holder's panel open directly; the rebind requested at
                    // the end of this handler fills in its icons, images and description.
                    expand(holder.expandingZone);

                } else {

                    // Dropping the cache on collapse means the next expansion of any row builds
                    // fresh ImageViews.
                    expandedViews.clear();

                    selectedPosition = -1;
                    // On its last frame the animation sets the panel to GONE, so the next tap on
                    // this row expands it again.
                    collapse(holder.expandingZone);
                }

                // Runs after selectedPosition has been updated, so the listener sees the new
                // expansion state.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }

                // update newly expanded/collapsed item
                notifyItemChanged(selectedPosition);
            }

        });

        // Only the selected row binds the panel; every other row hides it, which also closes
        // panels left open on recycled holders.
        if (selectedPosition == position) {

            holder.expandingZone.setVisibility(View.VISIBLE);

            // roomType is dereferenced unconditionally earlier in this method, so this null check
            // only guards the expanded-panel binders.
            if (roomType != null) {
                bindFeatureIcons(roomType, holder);
                bindImages(roomType, holder);
                bindDescription(roomType, holder);
                holder.expandingZone.invalidate();
            } else {
                // Only logged; the panel stays visible but gets no new content on this bind.
                AppLogger.d(BookingRoomAdapter.class, "room == null");
            }

        } else {
            holder.expandingZone.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the view from its measured height to zero over 200 ms; with a starting height of 600
     * px, an interpolated time of 0.25 gives 600 - 150 = 450.
     */
    private void collapse(final View v) {
        // Captured once before the animation starts, so every frame scales from the same starting
        // height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of set to height 0. The GONE check
                // in the row click handler relies on this. WRAP_CONTENT comes back for a later
                // bind.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height =
                        initialHeight - (int) (initialHeight * interpolatedTime);
                    // requestLayout makes the new height take effect on this frame.
                    v.requestLayout();
                }
            }

            // Reports to the animation framework that this animation changes the view's bounds.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * Grows the view from 0 to its measured content height over 200 ms; with a target of 400 px,
     * an interpolated time of 0.5 gives 200.
     */
    private void expand(final View v) {
        // Measuring first gives the content height to animate toward, even while the panel is
        // still GONE.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible, so the view does not show at full
        // size for a frame before the animation starts.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                int targetH = 0;
                // On the last frame the fixed height becomes WRAP_CONTENT, so the panel can resize
                // when the rebind fills in icons, images and text.
                if (interpolatedTime == 1) {
                    targetH = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    targetH = (int) (targetHeight * interpolatedTime);
                }
                v.getLayoutParams().height = targetH;
                v.requestLayout();

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * Only rows bound after this call get this listener on their book button.
     */
    public void setBookListener(OnBookListener bookListener) {
        this.bookListener = bookListener;
    }

    /**
     * Read at tap time, so it takes effect at once for rows that are already bound.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list and redraws every row. selectedPosition is kept, so the expanded index
     * still points at the same position in the new list, whose gallery is built anew.
     */
    public void setItems(List<BookingSelection> items) {
        this.items = items;
        expandedViews.clear();
        // Rebinds every visible row without item-level change animations.
        notifyDataSetChanged();
    }
}
