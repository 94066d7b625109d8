/*
 * Shows point cards as markers on a Google map in one of three modes chosen from intent extras. In
 * single-item mode it also draws a walking route from the user's location to the card. onCreate
 * reads only the showAll flag. onMapSetup empties the marker and item lists, reads the other
 * extras through readIntentExtras, and draws the markers for the chosen mode. getLogoUrl and
 * onLocationReceived read the mode flags, the item list and the single item set there. A route
 * request goes out once through DirectionsTask, and its points come back to drawRoute, which keeps
 * at most one route line on the map.
 */
package at.evterel.hotelvienna.views.pointscard;

import app.util.AppLogger;
import app.lib.common.util.ColorHelper;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.data.PointCardItem;
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.directions.DirectionsTask;
import at.evterel.hotelvienna.views.MapBaseActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map screen for point cards with three modes picked from intent extras: every cached point card
 * ("showAll"), every item handed over for one category ("showAllInCategory"), or a single item
 * with a walking route to it.
 */
public class PointCardsMapActivity extends MapBaseActivity {
    /**
     * Category taken by index from the cached category list in category mode; showCategoryItems
     * draws nothing while it is null.
     */
    private PointCardSummary category;
    private boolean showAll = false;
    private boolean showAllInCategory = false;
    /**
     * Markers added in showAll and category modes. The first one decides where the camera goes,
     * and a lone marker gets its info window opened.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * In category mode this holds the PointCardItem list from the "items" extra, cast back element
     * by element. Each map setup first replaces it with an empty list or clears it.
     */
    private ArrayList<?> items = null;
    /**
     * Single-item mode's card from the "item" extra; it is the route destination and the logo
     * source in that mode.
     */
    private PointCardItem item = null;
    private Intent intent=null;
    /**
     * Route line drawn last; drawRoute removes it before adding a new one.
     */
    private Polyline routeLine = null;
    /**
     * Guards the route request so that only one is sent, however many location updates arrive.
     */
    private boolean directionsRequested=false;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_point_cards);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_location;
    }

    @Override
    protected int getMapFragmentId() {
        return R.id.view_location_map_holder;
    }

    @Override
    protected void onMapConfigured(GoogleMap map) {

    }

    @Override
    protected void onLocationReceived(Location location) {
        // Only single-item mode needs a route, and only the first non-null location starts the
        // request.
        if(!showAll && !showAllInCategory && !directionsRequested){
            if (location != null) {
                try {
                    // The flag is set before the item's coordinates are parsed, so a destination
                    // that fails to parse also stops any later attempt.
                    directionsRequested=true;
                    // The route runs from the current location to the item's coordinates, which
                    // are parsed from strings, in "walking" mode.
                    requestDirections(location.getLatitude(), location.getLongitude(),
                            Double.valueOf(item.latitude), Double.valueOf(item.longitude),
                            "walking");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.e("location == null");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent=getIntent();
        if (intent != null) {
            // Only showAll is read here; the other extras are read later in onMapSetup through
            // readIntentExtras.
            showAll=intent.getBooleanExtra("showAll", false);
        }
    }

    /**
     * Finds a marker's logo by matching its title and exact coordinates against the current mode's
     * source: the cached point cards' logo, or the image of a category item. In single mode it
     * returns the item's image without any match. The coordinates are parsed from strings and
     * compared with ==, so the parsed values must equal the marker's position exactly. An empty
     * string comes back when nothing matches, when the source is null, or when any coordinate
     * fails to parse, which ends the whole search.
     */
    @Override
    protected String getLogoUrl(String title, double latitude, double longitude) {
        try {
            if (showAll) {
                for (int i = 0; i < CacheManager.getInstance().getPointCards().size(); i++) {
                    PointCardDetails details = CacheManager.getInstance().getPointCards().get(i);
                    double lat = Double.valueOf(details.getGpsLat());
                    double lng = Double.valueOf(details.getGpsLong());

                    if ((lat == latitude) && (lng == longitude) && title.equals(details.getTitle())) {
                        return details.getLogo();
                    }
                }
            } else if (showAllInCategory) { //all items of one category
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        PointCardItem packageItem = (PointCardItem) items.get(i);
                        double lat = Double.valueOf(packageItem.latitude);
                        double lng = Double.valueOf(packageItem.longitude);

                        if ((lat == latitude) && (lng == longitude) && (title.equals(packageItem.title)) ) {
                            return packageItem.image;
                        }
                    }
                }
            } else { //Single item
                if(item != null){
                    return item.image;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onMarkerClicked(Marker marker) {

    }

    /**
     * Both lists are reset before the extras are read, so a repeated setup starts from empty lists
     * instead of adding to old markers. In category mode items is then replaced by the extra.
     */
    @Override
    protected void onMapSetup() {
        if (markers == null) {
            markers = new ArrayList<>();
        } else {
            markers.clear();
        }

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (intent != null) {
            readIntentExtras(intent);
            // showAll wins over category mode, and single-item mode is the fallback when neither
            // flag is set.
            if (showAll) {
                showAllCards();
            } else if (showAllInCategory) {
                showCategoryItems();
            } else {
                showSingleItem();
            }
        }
    }

    private void showSingleItem() {
        // The map is cleared first, so this is the only marker. It is not added to markers.
        if ( (googleMap != null) && (item != null) ) {
            googleMap.clear();
            try {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.title(item.title);
                markerOption.snippet(item.street + ", " + item.zip + ", " + item.city);
                markerOption.position(new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude)));

                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
                Marker currentMarker = googleMap.addMarker(markerOption);
                // The camera centers on the item at detailZoom, and the info window opens right
                // away.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude)), detailZoom));
                currentMarker.showInfoWindow();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void showAllCards(){
        if (googleMap != null) {
            googleMap.clear();

            // The point card list is fetched from the cache on every loop pass. A card whose
            // coordinate string does not parse gets no marker, as in showSingleItem.
            for (int i = 0; i < CacheManager.getInstance().getPointCards().size(); i++) {
                PointCardDetails details = CacheManager.getInstance().getPointCards().get(i);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.title(details.getTitle());
                markerOption.snippet(details.getStreet() + "\n" + details.getZip() + " " + details.getCity());
                try {
                    markerOption.position(new LatLng(Double.valueOf(details.getGpsLat()), Double.valueOf(details.getGpsLong())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }

                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
                Marker marker = googleMap.addMarker(markerOption);
                markers.add(marker);
            }

            // The camera centers on the first marker added at defaultZoom, without fitting the
            // other markers. The info window opens only when exactly one marker exists, for
            // example when the cache holds a single card.
            if (markers.size() > 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
            }

            if (markers.size() == 1) {
                markers.get(0).showInfoWindow();
            }
        }
    }

    /**
     * Needs both the map and a category; the markers come from the items extra, not from the
     * cache. The local item shadows the field of the same name.
     */
    private void showCategoryItems(){
        if ((googleMap != null) && (category != null)) {
            googleMap.clear();
            if (items != null) {
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    PointCardItem item = (PointCardItem) items.get(i);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.title(item.title);
                    markerOption.snippet(item.street + ", " + item.zip + ", " + item.city);
                    try {
                        markerOption.position(new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude)));
                    } catch (NumberFormatException e) {
                        // an item whose coordinates do not parse gets no marker
                        e.printStackTrace();
                        continue;
                    }
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location));
                    Marker marker = googleMap.addMarker(markerOption);
                    markers.add(marker);
                }

                // Same camera and info-window rule as showAllCards.
                if (markers.size() > 0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), defaultZoom));
                }

                if (markers.size() == 1) {
                    markers.get(0).showInfoWindow();
                }
            }
        }
    }

    /**
     * showAll was already read in onCreate. Otherwise the condition assigns showAllInCategory from
     * the extra and then tests it, so the field is updated even when the extra is false. Each
     * branch also sets the toolbar subtitle.
     */
    private void readIntentExtras(Intent intent){
        if(showAll){
            showCardsTitle();
        }
        else if(showAllInCategory = intent.getBooleanExtra("showAllInCategory", false)){
            loadCategory(intent);
        }
        else{
            loadItem(intent);
        }
    }

    private void loadItem(Intent intent){
        int position=intent.getIntExtra("position",0);
        // The "item" extra is a serialized PointCardItem. When it is null the subtitle stays
        // unchanged and showSingleItem draws nothing.
        item=(PointCardItem)intent.getSerializableExtra("item");
        if(item!=null){
            toolbar.withSubtitle(item.title);
        }
    }

    private void loadCategory(Intent intent){
        int categoryIndex=intent.getIntExtra("category",0);
        // The category index defaults to 0. An index outside the cached category list throws.
        category=CacheManager.getInstance().getCardVoucherCategories().get(categoryIndex);
        toolbar.withSubtitle(category.getTitle());
        // Replaces the empty list set in onMapSetup. If the extra is absent this is null, and
        // showCategoryItems then draws nothing.
        items=(ArrayList<PointCardItem>)intent.getSerializableExtra("items");
    }

    private void showCardsTitle(){
        toolbar.withSubtitle(getString(R.string.str_point_cards));
    }

    /**
     * Packs both coordinate pairs as strings into the parameter map together with the travel mode.
     * The route points come back through the listener, which hands them to drawRoute.
     */
    private void requestDirections(double fromLat, double fromLng, double toLat, double toLng, String directionMode){
        Map<String, String> params = new HashMap<>();
        params.put("user_current_lat",String.valueOf(fromLat));
        params.put("user_current_long",String.valueOf(fromLng));
        params.put("destination_lat",String.valueOf(toLat));
        params.put("destination_long",String.valueOf(toLng));
        params.put("directions_mode",directionMode);
        DirectionsTask task=new DirectionsTask(PointCardsMapActivity.this);
        task.setListener(new DirectionsTask.DirectionsListener() {
            @Override
            public void onDirectionsReady(ArrayList points) {
                drawRoute(points);
            }
        });
        task.execute(params);
    }

    /**
     * Each point is cast to LatLng, so the list must hold only LatLng values. The old line is
     * removed first so that a repeated result does not stack routes. The new line is 8 pixels wide
     * and uses the shared route color.
     */
    private void drawRoute(ArrayList points){
        if (googleMap != null) {
            if(routeLine != null){
                routeLine.remove();
            }

            PolylineOptions options = new PolylineOptions();
            options.width(8);
            options.color(ColorHelper.getRouteColor());
            for(int i=0;i<points.size();i++){
                options.add((LatLng) points.get(i));
            }
            routeLine = googleMap.addPolyline(options);
        }
    }
}
