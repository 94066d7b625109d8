/*
 * Shows a map screen in one of three modes, chosen by the "showAll" and "showAllInCategory" intent
 * extras: every cached POI entry, the items of one POI category, or one item. onCreate reads the
 * flags, and handleIntent fills the toolbar, the tips card and the item, category and items
 * fields. onMapSetup then draws markers from those fields. For a single item that links to a
 * point-card or voucher category, loadButtons either uses cached card/voucher categories or starts
 * a load whose result comes back over EventBus. getLogoUrl matches a marker's title and position
 * back to its entry, and dispatchTouchEvent slides the tips card in and out when the map is
 * tapped.
 */
package at.evterel.hotelvienna.views.nearby;

import app.widget.ToastHelper;
import app.util.AppLogger;
import app.util.DeviceUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.CategoryItem;
import at.evterel.hotelvienna.json.PoiDetails;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.model.CardVoucherCategoryList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.MapTipsActivity;
import at.evterel.hotelvienna.views.pointscard.PointCardsWithCategoryIDActivity;
import at.evterel.hotelvienna.views.vouchers.VouchersWithCategoryIDActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map screen with one of three marker sets, chosen from the launching intent: every cached
 * POI entry ("showAll"), the items of one category ("showAllInCategory"), or a single item.
 * The same flags choose the logo lookup in getLogoUrl.
 */
public class NearbyMapActivity extends MapTipsActivity {

    /**
     * Taken from the "showAll" extra. When it is true, handleIntent never reads
     * "showAllInCategory", so showAllInCategory stays false and this flag alone chooses the mode.
     */
    private boolean showAll = false;
    /**
     * Set only in handleIntent, and only while showAll is false. It chooses the category path over
     * the single-item path in onMapSetup and getLogoUrl.
     */
    private boolean showAllInCategory = false;

    /**
     * Markers drawn by addItemsMarkers or addLocationMarkers. The first entry sets the camera
     * position, and a size of exactly one opens that marker's info window.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Looked up by index in the cached POI categories. addItemsMarkers draws nothing while this is
     * null, so it only draws on the category path.
     */
    private CategoryItem category = null;
    /**
     * Deserialized from the "items" extra. Each element is cast to NearbyItem when drawn or
     * matched.
     */
    private ArrayList<?> items = null;
    /**
     * The single item from the "item" extra. loadButtons and both button setup methods read its
     * category ids.
     */
    private NearbyItem item = null;

    @Override
    protected int getMapFragmentId() {
        return R.id.view_item_map_tips_map_holder;
    }

    private void addItemsMarkers() {
        // Needs both the map and a category. The category is only assigned on the category path,
        // so in the other modes this method draws nothing.
        if (googleMap != null && category != null) {
            // Removes earlier markers from the map before the new set is drawn.
            googleMap.clear();
            if (items != null) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    NearbyItem item = (NearbyItem) items.get(i);
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .title(item.title)
                            .snippet(item.address)
                            .position(new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude)))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location)));
                    markers.add(marker);
                }
                // The camera centres on the first item at defaultZoom. For example, with three
                // items it centres on items.get(0) and no info window opens.
                if (markers.size() > 0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude,
                            markers.get(0).getPosition().longitude), defaultZoom));
                }
                // A lone marker opens its info window, so its title and snippet show without a
                // tap.
                if (markers.size() == 1) {
                    markers.get(0).showInfoWindow();
                }
            }
        }
    }

    /**
     * Shows every entry of the cached POI list. If that list is still null, nothing is drawn,
     * and nothing in this class redraws the markers once it arrives.
     */
    private void addLocationMarkers() {
        if (googleMap != null) {
            googleMap.clear();
            if (CacheManager.getInstance().getPois() != null) {
                for (int i = 0, size = CacheManager.getInstance().getPois().size(); i < size; i++) {
                    PoiDetails poi = CacheManager.getInstance().getPois().get(i);
                    // The snippet puts the street on one line and the zip code and city on the
                    // next.
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .title(poi.getName())
                            .snippet(poi.getStreet() + "\n" + poi.getZip() + " " + poi.getCity())
                            .position(new LatLng(Double.valueOf(poi.getGpsLat()), Double.valueOf(poi.getGpsLong())))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location)));
                    markers.add(marker);
                }
                if (markers.size() > 0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude,
                            markers.get(0).getPosition().longitude), defaultZoom));
                }
                if (markers.size() == 1) {
                    markers.get(0).showInfoWindow();
                }
            }
        }
    }

    private void addSingleItemMarker() {
        if (googleMap != null && item != null) {
            googleMap.clear();
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .title(item.title)
                    .snippet(item.address)
                    .position(new LatLng(item.latitude, item.longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location)));
            // A single item uses detailZoom instead of defaultZoom, and its info window always
            // opens.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.latitude, item.longitude), detailZoom));
            marker.showInfoWindow();
        }
    }

    @Override
    protected void onLocationReceived(Location location) {

    }

    @Override
    protected void onMapConfigured(GoogleMap googleMap) {

    }

    @Override
    protected void onMapSetup() {
        // showAll takes priority over showAllInCategory. With neither flag set, the single item is
        // drawn.
        if (showAll) {
            addLocationMarkers();
        } else {
            if (showAllInCategory) {
                addItemsMarkers();
            } else {
                addSingleItemMarker();
            }
        }
    }

    @Override
    protected void onMarkerClicked(Marker marker) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_map_tips;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_whats_near_by);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps onStart's registration from throwing; it registers again
        // after onStop has unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Must be set before handleIntent, which branches on it. A missing extra counts as
            // false.
            showAll = intent.getBooleanExtra("showAll", false);
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (showAll) {
            showDefaultState();
        } else {
            // The assignment inside the condition stores the flag and branches on it in one step.
            // A missing extra gives false, which leads to the single-item path.
            if (showAllInCategory = intent.getBooleanExtra("showAllInCategory", false)) {
                handleCategoryIntent(intent);
            } else {
                handleItemIntent(intent);
            }
        }
    }

    private void handleItemIntent(Intent intent) {
        int position = intent.getIntExtra("position", 0);
        item = (NearbyItem) intent.getSerializableExtra("item");
        if (item != null) {
            toolbar.withSubtitle(item.title);
            // description must not be null, or equals throws; an empty string hides the tips card.
            if (!item.description.equals("")) {
                tipsVisible = true;
                tipsCard.setVisibility(View.VISIBLE);
                tipsText.setText(item.description);
            } else {
                tipsVisible = false;
                tipsCard.setVisibility(View.GONE);
            }
            // Needs item to be set, since loadButtons reads its category ids without a
            // null check.
            loadButtons();
        }
    }

    private void loadButtons() {
        // Buttons are needed only when the item links to a point-card or voucher category. If
        // categories are not cached yet, the loaded list comes back through
        // onMessageEvent(CardVoucherCategoryList).
        if (!item.pointCardCategoryId.equals("") || !item.voucherCategoryId.equals("")) {
            if (CacheManager.getInstance().getCardVoucherCategories() != null &&
                    CacheManager.getInstance().getCardVoucherCategories().size() != 0) {
                // The cached card/voucher categories are used directly, so no event round trip is
                // needed.
                showButtons(CacheManager.getInstance().getCardVoucherCategories());
            } else {
                // The loaded list arrives as a CardVoucherCategoryList event on the main thread.
                // It is handled only while this activity is registered with EventBus.
                CacheManager.getInstance().loadCardVoucherCategories(getApplicationContext());
            }
        } else {
            // The whole button zone is hidden when the item has neither a point-card id nor a
            // voucher id.
            iconZone.setVisibility(View.GONE);
        }
    }

    private void handleCategoryIntent(Intent intent) {
        tipsVisible = false;
        tipsCard.setVisibility(View.GONE);
        int categoryIndex = intent.getIntExtra("category", 0);
        // The "category" extra is used as an index into the cached POI categories, so a missing extra
        // falls back to index 0. The POI categories must already be loaded, or this throws.
        category = CacheManager.getInstance().getPoiCategories().get(categoryIndex);
        toolbar.withSubtitle(category.getTitle());
        // If the extra is missing, items stays null. addItemsMarkers then draws nothing, and
        // getLogoUrl finds nothing in this mode.
        items = (ArrayList<?>) intent.getSerializableExtra("items");
    }

    private void showDefaultState() {
        tipsVisible = false;
        tipsCard.setVisibility(View.GONE);
        // In show-all mode the subtitle repeats the screen's title string.
        toolbar.withSubtitle(getString(R.string.str_whats_near_by));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardVoucherCategoryList message) {
        if (message != null) {
            // code "0" marks success; any other value is an error code that ErrorMessages turns
            // into text. An empty card list changes nothing.
            if (message.code.equals("0")) {
                // A success with a null or empty list leaves the buttons as they are.
                if (message.categories != null && message.categories.size() > 0) {
                    showButtons(message.categories);
                }
            } else {
                String text = ErrorMessages.getErrorMessage(getApplicationContext(), message.code);
                ToastHelper.showTextShort(getApplicationContext(), text);
            }
        }
    }

    private void showButtons(ArrayList<PointCardSummary> cards) {
        // Point cards are set up first because that method makes iconZone visible, and the voucher
        // setup relies on that.
        setupPointCardsButton(cards);
        setupVouchersButton(cards);
    }

    // Looks up the logo of the entry shown by the marker with this title and position.
    @Override
    protected String getLogoUrl(String title, double lat, double lng) {
        // A marker matches an entry only when both coordinates compare exactly equal as doubles
        // and the title is equal. The first match wins. For example, two entries at the same
        // coordinates are told apart by their titles. Returns "" when nothing matches.
        try {
            if (showAll) {
                for (int i = 0, size = CacheManager.getInstance().getPois().size(); i < size; i++) {
                    PoiDetails poi = CacheManager.getInstance().getPois().get(i);
                    double checkLat = Double.valueOf(poi.getGpsLat());
                    double checkLng = Double.valueOf(poi.getGpsLong());
                    if (checkLat == lat && checkLng == lng && title.equals(poi.getName())) {
                        return poi.getLogo();
                    }
                }
            } else {
                if (showAllInCategory) {
                    if (items != null) {
                        for (int i = 0, size = items.size(); i < size; i++) {
                            NearbyItem item = (NearbyItem) items.get(i);
                            double checkLat = Double.valueOf(item.latitude);
                            double checkLng = Double.valueOf(item.longitude);
                            if (checkLat == lat && checkLng == lng && title.equals(item.title)) {
                                return item.logoUrl;
                            }
                        }
                    }
                } else {
                    if (item != null) {
                        // Single-item mode shows just one marker, so its logo is returned without
                        // comparing coordinates.
                        return item.logoUrl;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // If a coordinate does not parse as a number, the search stops and the method falls
            // through to return "".
            e.printStackTrace();
        }
        return "";
    }

    private void setupPointCardsButton(ArrayList<PointCardSummary> cards) {
        // Makes the icon zone visible before either button is set up.
        iconZone.setVisibility(View.VISIBLE);
        if (!item.pointCardCategoryId.equals("") && !item.pointCardCategoryId.equals("")) {
            // Copied into a final local so the click listener keeps the id it had when the
            // listener was set.
            final String categoryId = item.pointCardCategoryId;
            pointCardZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PointCardsWithCategoryIDActivity.class);
                    // The point-card screen receives the item's category id under the "categoryID"
                    // key.
                    intent.putExtra("categoryID", categoryId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        } else {
            // Only the point-card button is hidden here; the voucher button is handled separately.
            pointCardZone.setVisibility(View.GONE);
        }
    }

    private void setupVouchersButton(ArrayList<PointCardSummary> cards) {
        if (!item.voucherCategoryId.equals("") && !item.voucherCategoryId.equals("")) {
            final String categoryId = item.voucherCategoryId;
            voucherZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), VouchersWithCategoryIDActivity.class);
                    intent.putExtra("categoryID", categoryId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        } else {
            // Hides only the voucher button, so a point-card button can still show alone.
            voucherZone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers again after onStop, and the isRegistered check keeps a second register call
        // from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A CardVoucherCategoryList posted while the activity is stopped is not delivered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // x and y are used only in the debug log line below.
        float x = event.getX();
        float y = event.getY();

        // Only the finger-up event is checked; down and move events go straight to normal
        // dispatch.
        if (event.getAction() == event.ACTION_UP) {
            if (bookingButton != null) {
                Rect global = new Rect();
                bookingButton.bookingView.getGlobalVisibleRect(global);
                // Taps inside bookingButton's view are left to the normal dispatch and do not toggle
                // the tips card.
                if (global.contains((int) event.getX(), (int) event.getY())) {
                    return super.dispatchTouchEvent(event);
                }
            }
            // When animations are disabled, map taps never toggle the tips card.
            if (DeviceUtils.isAnimationEnabled()) {
                // tipsVisible is false in show-all mode, in category mode and for an item without
                // a description, so in those cases map taps pass through untouched.
                if (mapHolderLayout != null && tipsCard != null && tipsVisible) {
                    Rect global = new Rect();
                    mapHolderLayout.getGlobalVisibleRect(global);
                    if (global.contains((int) event.getX(), (int) event.getY())) {
                        AppLogger.d(NearbyMapActivity.class, "dispatchTouchEvent ACTION_UP x=" + x + "; y=" + y);
                        // A tap on the map slides the tips card in or out.
                        if (tipsCard.getVisibility() == View.GONE) {
                            AnimatorSet animatorSet = new AnimatorSet();
                            // Slides the card from twice its height above its place down to its
                            // resting position. For example, a 150 px card starts at translationY
                            // -300.
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(tipsCard, "translationY", -tipsCard.getHeight() * 2, 0)
                            );
                            animatorSet.setDuration(400).start();
                            // Set to VISIBLE as the slide starts so the card can be seen moving
                            // in. Sliding out sets GONE only when the animation ends.
                            tipsCard.setVisibility(View.VISIBLE);
                        } else {
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(tipsCard, "translationY", 0, -tipsCard.getHeight() * 2)
                            );
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tipsCard.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            animatorSet.setDuration(400).start();
                        }
                        // Consuming the tap keeps it from reaching the map, so a toggle tap does
                        // not also act as a map tap.
                        return true;
                    }
                }
            }
        }
        // Every other event follows the normal dispatch.
        return super.dispatchTouchEvent(event);
    }
}
