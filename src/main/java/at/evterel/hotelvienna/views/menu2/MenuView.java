/*
 * Builds the hotel app's side-menu entries from an AppConfig, adds them to a layout in the order
 * the configuration lists, and reports which section the user picks. The constructor first creates
 * every MenuItem (text colour, icon set and count suffixes fixed at that moment), then attaches a
 * click listener to each one. A click goes through a 500 ms debounce, then either stores the
 * item's section id in selectedSection and passes it to the listener, or asks the SideMenuView to
 * close the menu. The same section id strings appear in the click handlers and in addMenuItems, so
 * they must stay in step.
 */
package at.evterel.hotelvienna.views.menu2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.util.DeviceUtils;
import app.widget.menu.MenuItem;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.MenuEntry;
import at.evterel.hotelvienna.json.AppConfig;

import java.util.ArrayList;

public class MenuView {

    /**
     * Callback receiving the section id string of a newly chosen item, such as "news" or
     * "location".
     */
    public interface OnSectionSelectedListener {
        void onSectionSelected(String section);
    }

    /**
     * Used to read colours and strings when the items are built, and handed to each MenuItem as
     * its context.
     */
    private Context context;
    /**
     * Stays null until setListener is called; while it is null, every click only closes the menu.
     */
    private OnSectionSelectedListener listener;
    private AppConfig hotelData = null;
    /**
     * Starts as an empty string, which matches no section id, so the first click on any item
     * selects it when a listener is set.
     */
    private String selectedSection = "";

    /**
     * Only its closeMenu() is called here, from the branch taken for a repeat click or a missing
     * listener.
     */
    private SideMenuView menuActions = null;

    /**
     * Each field holds one view, built once in createMenuItems and reused by every addMenuItems
     * call.
     */
    private MenuItem newsItem = null;
    private MenuItem mapItem = null;
    private MenuItem parkingItem = null;
    private MenuItem galleriesItem = null;
    private MenuItem recommendationsItem = null;
    private MenuItem pointCardsItem = null;
    private MenuItem vouchersItem = null;
    private MenuItem poisItem = null;
    private MenuItem mealsItem = null;
    private MenuItem beveragesItem = null;
    private MenuItem contactFormItem = null;
    private MenuItem amenitiesItem = null;
    private MenuItem infoItem = null;

    /**
     * Items are built before listeners are attached because setClickListeners dereferences every
     * item field; swapping the two calls would dereference null fields.
     */
    public MenuView(Context c, SideMenuView _menuActions, AppConfig _hotelData) {
        context = c;
        menuActions = _menuActions;
        hotelData = _hotelData;
        // Reads hotelData, so the assignment above must come first.
        createMenuItems();
        setClickListeners();
    }

    // Each item switches to its section, or closes the menu if it is already shown or nobody listens.
    private void setClickListeners() {
        // Every handler below follows this pattern and differs only in the item and its section id
        // string.
        newsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within 500 ms
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                // For a new section the menu is not closed here; only the else branch calls
                // closeMenu().
                if (listener != null && !selectedSection.equals("news")) {
                    selectedSection = "news";
                    // selectedSection is updated before the callback, so a listener calling
                    // getSelectedSection() already sees "news".
                    listener.onSectionSelected(selectedSection);
                } else {
                    // Reached both when the section is already selected and when no listener is
                    // set.
                    menuActions.closeMenu();
                }
            }
        });

        // Uses "hotel_amenities", the same id that addMenuItems maps to amenitiesItem.
        amenitiesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("hotel_amenities")) {
                    selectedSection = "hotel_amenities";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // The map item reports "location", not "map"; addMenuItems uses the same id to place it.
        mapItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("location")) {
                    selectedSection = "location";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        parkingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("parking")) {
                    selectedSection = "parking";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // "galleries" id; the string must match the case in addMenuItems exactly, since equals is
        // case-sensitive.
        galleriesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("galleries")) {
                    selectedSection = "galleries";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "contact_form", the id addMenuItems maps to contactFormItem.
        contactFormItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("contact_form")) {
                    selectedSection = "contact_form";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "hotel_recommendations", the id that addMenuItems maps to recommendationsItem.
        recommendationsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("hotel_recommendations")) {
                    selectedSection = "hotel_recommendations";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "info", the id that addMenuItems maps to infoItem.
        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("info")) {
                    selectedSection = "info";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "point_cards", the id that addMenuItems maps to pointCardsItem.
        pointCardsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("point_cards")) {
                    selectedSection = "point_cards";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "vouchers", the id that addMenuItems maps to vouchersItem.
        vouchersItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("vouchers")) {
                    selectedSection = "vouchers";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // The near-by item reports "pois", matching the "pois" case in addMenuItems.
        poisItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("pois")) {
                    selectedSection = "pois";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "meals", the id that addMenuItems maps to mealsItem.
        mealsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("meals")) {
                    selectedSection = "meals";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });

        // Reports "beverages", the last of the thirteen handlers; each item field gets exactly
        // one.
        beveragesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isClickTooSoon(500L))
                    return;
                if (listener != null && !selectedSection.equals("beverages")) {
                    selectedSection = "beverages";
                    listener.onSectionSelected(selectedSection);
                } else {
                    menuActions.closeMenu();
                }
            }
        });
    }

    /**
     * Builds all thirteen items at once when hotelData is present; colours, icons and count
     * suffixes are read only here, so later changes to the config are not shown.
     */
    private void createMenuItems() {
        if (hotelData != null) {
            // White is the default; the black text and icons below replace it for every font colour
            // except "white".
            int titleColor = context.getResources().getColor(R.color.WHITE);
            // White-variant icon resources, used unless the font colour check below swaps each one
            // for its _black resource.
            int iconNews = R.mipmap.icon_menu_news;
            int iconMap = R.mipmap.icon_menu_anfahrt;
            int iconParking = R.mipmap.icon_menu_garage;
            int iconGalleries = R.mipmap.icon_menu_galerie;
            int iconRecommendations = R.mipmap.icon_menu_tipps;
            int iconPointCards = R.mipmap.icon_menu_sammelpass;
            int iconVouchers = R.mipmap.icon_menu_gutschein;
            int iconPois = R.mipmap.icon_menu_naehe;
            int iconMeals = R.mipmap.icon_menu_speisen;
            int iconBeverages = R.mipmap.icon_menu_getraenke;
            int iconContact = R.mipmap.icon_menu_kontakt;
            int iconAmenities = R.mipmap.icon_menu_ausstattung;
            int iconInfo = R.mipmap.icon_menu_info;
            // any menu font colour other than "white" uses black text and icons
            if (!hotelData.getMenuFontColor().equals("white")) {
                // Colour and all thirteen icons switch together, so text and icons always come
                // from the same variant.
                titleColor = context.getResources().getColor(R.color.BLACK);
                iconNews = R.mipmap.icon_menu_news_black;
                iconMap = R.mipmap.icon_menu_anfahrt_black;
                iconParking = R.mipmap.icon_menu_garage_black;
                iconGalleries = R.mipmap.icon_menu_galerie_black;
                iconRecommendations = R.mipmap.icon_menu_tipps_black;
                iconPointCards = R.mipmap.icon_menu_sammelpass_black;
                iconVouchers = R.mipmap.icon_menu_gutschein_black;
                iconPois = R.mipmap.icon_menu_naehe_black;
                iconMeals = R.mipmap.icon_menu_speisen_black;
                iconBeverages = R.mipmap.icon_menu_getraenke_black;
                iconContact = R.mipmap.icon_menu_kontakt_black;
                iconAmenities = R.mipmap.icon_menu_ausstattung_black;
                iconInfo = R.mipmap.icon_menu_info_black;
            }

            // Each item is created from an icon resource id and a localized title, then given the
            // shared text colour.
            newsItem = new MenuItem(context, iconNews, context.getString(R.string.str_news));
            newsItem.setTitleTextColor(titleColor);
            // Every item gets the same icon size of 20.
            newsItem.setIconSize(20);

            mapItem = new MenuItem(context, iconMap, context.getString(R.string.str_map));
            mapItem.setTitleTextColor(titleColor);
            mapItem.setIconSize(20);

            parkingItem = new MenuItem(context, iconParking, context.getString(R.string.str_parking));
            parkingItem.setTitleTextColor(titleColor);
            parkingItem.setIconSize(20);

            galleriesItem = new MenuItem(context, iconGalleries, context.getString(R.string.str_galleries));
            galleriesItem.setTitleTextColor(titleColor);
            galleriesItem.setIconSize(20);

            // Only a count of exactly zero is hidden: with 3 recommendations the title becomes the
            // localized text plus " (3)", with 0 it is the bare text.
            String recommendationsStatus = hotelData.getNumHotelRecommendations() == 0 ? "" : " (" + hotelData.getNumHotelRecommendations() + ")";
            recommendationsItem = new MenuItem(context, iconRecommendations, context.getString(R.string.str_hotel_recommendations) + recommendationsStatus);
            recommendationsItem.setTitleTextColor(titleColor);
            recommendationsItem.setIconSize(20);

            // Same suffix rule as above, with getNumPointCards(); a count of 12 appends " (12)".
            String pointCardsStatus = hotelData.getNumPointCards() == 0 ? "" : " (" + hotelData.getNumPointCards() + ")";
            pointCardsItem = new MenuItem(context, iconPointCards, context.getString(R.string.str_point_cards) + pointCardsStatus);
            pointCardsItem.setTitleTextColor(titleColor);
            pointCardsItem.setIconSize(20);

            // Same suffix rule, with getNumVouchers(); a count of 1 appends " (1)".
            String vouchersStatus = hotelData.getNumVouchers() == 0 ? "" : " (" + hotelData.getNumVouchers()  + ")";
            vouchersItem = new MenuItem(context, iconVouchers, context.getString(R.string.str_vouchers) + vouchersStatus);
            vouchersItem.setTitleTextColor(titleColor);
            vouchersItem.setIconSize(20);

            // Titled with str_whats_near_by, while its section id is "pois".
            poisItem = new MenuItem(context, iconPois, context.getString(R.string.str_whats_near_by));
            poisItem.setTitleTextColor(titleColor);
            poisItem.setIconSize(20);

            mealsItem = new MenuItem(context, iconMeals, context.getString(R.string.str_meals));
            mealsItem.setTitleTextColor(titleColor);
            mealsItem.setIconSize(20);

            beveragesItem = new MenuItem(context, iconBeverages, context.getString(R.string.str_beverages));
            beveragesItem.setTitleTextColor(titleColor);
            beveragesItem.setIconSize(20);

            contactFormItem = new MenuItem(context, iconContact, context.getString(R.string.str_contact_form));
            contactFormItem.setTitleTextColor(titleColor);
            contactFormItem.setIconSize(20);

            amenitiesItem = new MenuItem(context, iconAmenities, context.getString(R.string.str_hotel_amenities));
            amenitiesItem.setTitleTextColor(titleColor);
            amenitiesItem.setIconSize(20);

            // Last item built; createMenuItems adds none of them to a layout, which is left to
            // addMenuItems.
            infoItem = new MenuItem(context, iconInfo, context.getString(R.string.str_info));
            infoItem.setTitleTextColor(titleColor);
            infoItem.setIconSize(20);
        }
    }

    // Adds the items in the order given by the configuration; unknown entries are skipped.
    public void addMenuItems(LinearLayout parentLayout) {
        // With no configuration nothing is added, and the layout keeps whatever children it
        // already had.
        if (hotelData != null) {
            // The list order decides the on-screen order, e.g. entries [info, news] put infoItem
            // above newsItem.
            ArrayList<MenuEntry> entries = hotelData.getMenus();
            int menuSize = entries.size();
            for (int i = 0; i < menuSize; i++) {
                // A null section makes the string switch below throw a NullPointerException, so every
                // configured entry needs a section.
                String sectionId = entries.get(i).section;
                // Stays -1 for a section id missing from the switch below, which then matches no
                // case in the second switch.
                int idx = -1;
                // The string switch maps an id to an index and the second switch maps that index
                // to an item; an added section needs a case in both.
                switch (sectionId) {
                    case "news":
                        idx = 0;
                        break;
                    case "location":
                        idx = 1;
                        break;
                    case "parking":
                        idx = 2;
                        break;
                    case "galleries":
                        idx = 3;
                        break;
                    case "hotel_amenities":
                        idx = 4;
                        break;
                    case "point_cards":
                        idx = 5;
                        break;
                    case "vouchers":
                        idx = 6;
                        break;
                    case "pois":
                        idx = 7;
                        break;
                    case "hotel_recommendations":
                        idx = 8;
                        break;
                    case "meals":
                        idx = 9;
                        break;
                    case "beverages":
                        idx = 10;
                        break;
                    case "contact_form":
                        idx = 11;
                        break;
                    case "info":
                        idx = 12;
                        break;
                }
                // The index order here differs from the field order, e.g. 4 is amenitiesItem and 8
                // is recommendationsItem, so the two switches must be kept in step by number.
                switch (idx) {
                    case 0:
                        // Each item is a single view instance, and Android's addView rejects a
                        // child that already has a parent, so a section may appear only once in
                        // the configuration.
                        parentLayout.addView(newsItem);
                        break;
                    case 1:
                        parentLayout.addView(mapItem);
                        break;
                    case 2:
                        parentLayout.addView(parkingItem);
                        break;
                    case 3:
                        parentLayout.addView(galleriesItem);
                        break;
                    case 4:
                        parentLayout.addView(amenitiesItem);
                        break;
                    case 5:
                        parentLayout.addView(pointCardsItem);
                        break;
                    case 6:
                        parentLayout.addView(vouchersItem);
                        break;
                    case 7:
                        parentLayout.addView(poisItem);
                        break;
                    case 8:
                        parentLayout.addView(recommendationsItem);
                        break;
                    case 9:
                        parentLayout.addView(mealsItem);
                        break;
                    case 10:
                        parentLayout.addView(beveragesItem);
                        break;
                    case 11:
                        parentLayout.addView(contactFormItem);
                        break;
                    case 12:
                        parentLayout.addView(infoItem);
                        break;
                }
            }
        }
    }

    /**
     * Holds the last section set by a click or by setSelectedSection, or "" if neither happened.
     */
    public String getSelectedSection() {
        return selectedSection;
    }

    /**
     * Lets the caller keep the marker in step with the shown section; clicking the item whose id
     * is set here closes the menu instead of calling the listener.
     */
    public void setSelectedSection(String sectionId) {
        selectedSection = sectionId;
    }

    /**
     * Passing null returns to the close-only behaviour for every click.
     */
    public void setListener(OnSectionSelectedListener _listener) {
        listener = _listener;
    }
}
