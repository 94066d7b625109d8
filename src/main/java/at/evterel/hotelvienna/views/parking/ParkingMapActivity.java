/*
 * Shows cached parkings on a Google map, either with one marker per entry or with a single
 * selected entry, plus a tips card holding that entry's text. onCreate reads the showAll extra
 * and, through handleIntent, either resets the title or builds selectedSpot from the cached entry
 * at the position extra. onMapSetup then draws from that state; showSingleMarker draws nothing
 * while selectedSpot is still null. All parking data is read from CacheManager's parkings list,
 * and the intent carries only the mode and the index. Taps can slide the tips card in and out, and
 * getLogoUrl resolves a clicked marker's logo.
 */
package at.evterel.hotelvienna.views.parking;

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
import at.evterel.hotelvienna.json.HotelDetails;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.MapTipsActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Map screen for the parking list: either every room's marker (showAll) or one room picked by
 * list position, with its text shown in the tips card.
 */
public class ParkingMapActivity extends MapTipsActivity {
    /**
     * onCreate reads this from the intent with a default of true, so a missing extra shows every
     * marker; the false initializer only holds when getIntent returns null.
     */
    private boolean showAll = false;
    /**
     * Filled by addAllMarkers so the first marker can center the camera; showSingleMarker does not
     * add to it.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Built by showSelectedSpot in single mode only; in showAll mode it stays null and getLogoUrl
     * searches the cache instead.
     */
    private NearbyItem selectedSpot = null;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_parking);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_map_tips;
    }

    @Override
    protected void onLocationReceived(Location loc) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (iconZone != null) {
            iconZone.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // showAll must be set before handleIntent, which branches on it.
            showAll = intent.getBooleanExtra("showAll", true);
            handleIntent(intent);
        }
    }

    /**
     * Rebuilds the markers from the cached parkings, centers the camera on the first one, and
     * opens its info window only when it is the single marker.
     */
    private void addAllMarkers() {
        if (googleMap != null) {
            // Clearing the map and the list first keeps a repeated setup from stacking duplicate
            // markers.
            googleMap.clear();

            if (markers == null) {
                markers = new ArrayList<>();
            } else {
                markers.clear();
            }
            if (CacheManager.getInstance().getParkings() != null) {
                int len = CacheManager.getInstance().getParkings().size();
                for (int i = 0; i < len; i++) {
                    HotelDetails hotelDetails = CacheManager.getInstance().getParkings().get(i);
                    MarkerOptions opt = new MarkerOptions();
                    opt.title(hotelDetails.getName());
                    // The snippet uses a line break, unlike the comma-joined NearbyItem address:
                    // street "Ring 1", zip "1010", city "Wien" gives "Ring 1", then "1010 Wien" on
                    // the next line.
                    opt.snippet(hotelDetails.getStreet() + "\n" + hotelDetails.getZip() + " " + hotelDetails.getCity());
                    opt.position(new LatLng(Double.valueOf(hotelDetails.getGpsLat()), Double.valueOf(hotelDetails.getGpsLong())));
                    opt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
                    Marker marker = googleMap.addMarker(opt);
                    markers.add(marker);
                }
                if (markers.size() > 0) {
                    // The camera centers on the first cached parking at defaultZoom, so other
                    // markers may lie off screen.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
                }

                if (markers.size() == 1) {
                    markers.get(0).showInfoWindow();
                }
            }
        }
    }

    private void showSingleMarker() {
        if (googleMap != null && selectedSpot != null) {
            googleMap.clear();

            MarkerOptions opt = new MarkerOptions();
            opt.title(selectedSpot.title);
            opt.snippet(selectedSpot.address);
            opt.position(new LatLng(selectedSpot.latitude, selectedSpot.longitude));
            opt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
            Marker marker = googleMap.addMarker(opt);
            // Single mode uses detailZoom instead of defaultZoom and always opens the info window
            // of its one marker.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedSpot.latitude, selectedSpot.longitude), detailZoom));
            marker.showInfoWindow();
        }
    }

    @Override
    protected void onMapSetup() {
        if (showAll) {
            addAllMarkers();
        } else {
            showSingleMarker();
        }
    }

    private void resetTitle() {
        // In showAll mode no single entry's text applies, so the card stays hidden and the toggle
        // in dispatchTouchEvent is disabled.
        tipsVisible = false;
        tipsCard.setVisibility(View.GONE);
        toolbar.withTitle(getString(R.string.str_parking));
    }

    /**
     * The position extra indexes straight into the cached parkings; a stale index or an empty cache
     * throws here.
     */
    private void showSelectedSpot(Intent intent) {
        tipsVisible = false;
        // A missing extra falls back to index 0, the first cached parking.
        int position = intent.getIntExtra("position", 0);
        HotelDetails hotelDetails = CacheManager.getInstance().getParkings().get(position);

        selectedSpot = new NearbyItem(position,
                hotelDetails.getName(),
                Double.valueOf(hotelDetails.getGpsLat()),
                Double.valueOf(hotelDetails.getGpsLong()),
                hotelDetails.getLogo(),
                hotelDetails.getStreet() + ", " + hotelDetails.getZip() + ", " + hotelDetails.getCity(),
                hotelDetails.getText(),
                position
        );
        // An empty description hides the card and leaves tipsVisible false, which also keeps
        // dispatchTouchEvent from toggling it.
        if (selectedSpot.description.equals("")) {
            tipsVisible = false;
            tipsCard.setVisibility(View.GONE);
        } else {
            tipsVisible = true;
            tipsCard.setVisibility(View.VISIBLE);
            tipsText.setText(selectedSpot.description);
        }
        toolbar.withTitle(selectedSpot.title);
    }

    private void handleIntent(Intent intent) {
        if (showAll) {
            resetTitle();
        } else {
            showSelectedSpot(intent);
        }
    }

    @Override
    protected void onMapConfigured(GoogleMap map) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Only ACTION_UP is examined; every other action goes straight to the default dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // if in map, pass event to map:
            if (bookingButton != null) {
                // A release inside the booking view's on-screen area goes to normal dispatch and
                // never toggles the tips card.
                Rect mapRect = new Rect();
                bookingButton.bookingView.getGlobalVisibleRect(mapRect);
                if (mapRect.contains((int) ev.getX(), (int) ev.getY()))
                    return super.dispatchTouchEvent(ev);
            }

            // event still here? try to toggle tips card
            if (DeviceUtils.isAnimationEnabled() && mapHolderLayout != null) {
                // Toggling needs animations enabled, tipsVisible set by showSelectedSpot, and a
                // release inside mapHolderLayout's global rectangle. The event is then consumed,
                // so the map does not also receive it.
                if (tipsCard != null && tipsVisible) {
                    Rect tipsCardRect = new Rect();
                    mapHolderLayout.getGlobalVisibleRect(tipsCardRect);
                    if (tipsCardRect.contains((int) ev.getX(), (int) ev.getY())) {
                        AppLogger.d(ParkingMapActivity.class, "dispatchTouchEvent ACTION_UP x=" + x + "; y=" + y);
                        // Showing sets VISIBLE at once and slides the card from twice its height
                        // above into place; a 100 px card animates translationY from -200 to 0
                        // over 400 ms.
                        if (tipsCard.getVisibility() == View.GONE) {
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(tipsCard, "translationY",
                                    -2 * tipsCard.getHeight(), 0));
                            set.setDuration(400L).start();
                            tipsCard.setVisibility(View.VISIBLE);
                        } else {
                            // Hiding slides the card up first and sets GONE only in
                            // onAnimationEnd, so the card stays drawn during the slide.
                            // tipsVisible stays true, so a later tap can bring the card back.
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(tipsCard, "translationY",
                                    0, -2 * tipsCard.getHeight()));
                            set.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    tipsCard.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                            set.setDuration(400L).start();
                        }
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Matches on exact coordinates and title together, so two parkings at one spot with different
     * names still resolve apart; no match yields the empty string.
     */
    @Override
    protected String getLogoUrl(String clickedTitle, double gpsLat, double gpsLng) {
        // The empty string is returned when nothing matches. A NumberFormatException from any
        // cached coordinate lands in the catch outside the loop, which ends the search at that
        // entry and skips the later ones.
        String logoUrl = "";

        try {
            if (showAll) {
                int len = CacheManager.getInstance().getParkings().size();

                for (int i = 0; i < len; i++) {
                    HotelDetails hotelDetails = CacheManager.getInstance().getParkings().get(i);
                    double parkingLat = Double.valueOf(hotelDetails.getGpsLat());
                    double parkingLng = Double.valueOf(hotelDetails.getGpsLong());

                    if (parkingLat == gpsLat && parkingLng == gpsLng && clickedTitle.equals(hotelDetails.getName())) {
                        logoUrl = hotelDetails.getLogo();
                        break;
                    }
                }
            } else {
                // In single mode the title and coordinates are ignored, and the selected entry's
                // logo is returned.
                if (selectedSpot != null) {
                    logoUrl = selectedSpot.logoUrl;
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return logoUrl;
    }

    @Override
    protected int getMapFragmentId() {
        return R.id.view_item_map_tips_map_holder;
    }

    @Override
    protected void onMarkerClicked(Marker clickedMarker) {
    }
}
