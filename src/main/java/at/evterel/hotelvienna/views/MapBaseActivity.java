/*
 * Base for activities that show a Google map from a SupportMapFragment: onCreate shows a loading
 * dialog and requests the map asynchronously, onMapReady stores it, dismisses the dialog and asks
 * for fine location, and setupMap then configures the map whether that permission is granted or
 * denied. Subclasses supply the map fragment id, a logo URL per marker, and hooks for location
 * updates, setup completion and marker clicks. Tapping an info window opens directions from the
 * last known location to the marker. MapInfoWindowAdapter fills each info window and redraws it
 * once an async logo arrives, sharing selectedMarker with the activity.
 */
package at.evterel.hotelvienna.views;

import app.util.AppLogger;
import app.util.DisplayUtils;
import app.util.ImageLoader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.utils.LoadingDialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class MapBaseActivity extends ToolbarActivity implements OnMapReadyCallback, EasyPermissions.PermissionCallbacks {
    /**
     * Null until onMapReady; while it is null, setupMap only logs.
     */
    protected GoogleMap googleMap = null;
    protected float defaultZoom = 12;
    protected float detailZoom = 16;
    /**
     * Updated by locationListener on each my-location change; null until the first fix, and while
     * null a tap on an info window opens no directions.
     */
    protected Location lastLocation;
    /**
     * Set by the adapter to the marker whose info window was last filled; getInfoWindow re-shows
     * it to redraw a freshly loaded logo.
     */
    protected Marker selectedMarker = null;
    private MapInfoWindowAdapter infoAdapter;
    private LoadingDialog loadingDialog = null;

    /**
     * Registered only in setupMap when Play services are available. The subclass hook runs before
     * lastLocation is replaced, so during onLocationReceived the field still holds the previous
     * fix, or null for the first one.
     */
    private GoogleMap.OnMyLocationChangeListener locationListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            MapBaseActivity.this.onLocationReceived(location);
            MapBaseActivity.this.lastLocation = location;
        }
    };

    /**
     * Returning an empty string shows the popup without a logo, and the adapter starts no image
     * load.
     */
    protected abstract String getLogoUrl(String placeTitle, double lat, double lng);

    protected abstract int getMapFragmentId();

    protected abstract void onLocationReceived(Location location);

    protected abstract void onMapConfigured(GoogleMap googleMap);

    protected abstract void onMapSetup();

    protected abstract void onMarkerClicked(Marker marker);

    /**
     * If no SupportMapFragment has this id, getMapAsync is never called, so onMapReady and
     * setupMap never run and the loading dialog stays shown.
     */
    private void initMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(getMapFragmentId());
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate sets the content layout, so it must run first for the map
        // fragment to be found by id; the dialog then covers the wait until onMapReady.
        super.onCreate(savedInstanceState);
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.show();

        initMapFragment();

    }



    /**
     * With fine location already held, setup runs at once; otherwise EasyPermissions shows the
     * rationale and asks, and setup continues in onPermissionsGranted or onPermissionsDenied.
     */
    private void requestLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            setupMap();
        } else {
            // 32442 is just the request code handed back to the callbacks below, neither of which
            // checks it.
            EasyPermissions.requestPermissions(this, getString(R.string.string_rationale_location), 32442, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can dispatch it to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        setupMap();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // A denial still sets up the map; setupMap checks the permissions again itself and simply
        // leaves the my-location layer off.
        setupMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        requestLocationPermission();
    }

    protected void setupMap() {
        if (this.googleMap != null) {
            // Bottom padding of 66 dp, converted to pixels, keeps the map's own controls that far
            // above the bottom edge.
            this.googleMap.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(getApplicationContext(), 66));
            int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
            // On any other availability result only the code is logged, and no controls, listeners
            // or info window adapter are installed; the subclass hooks below still run.
            if (isAvailable == 0) {
                // Either fine or coarse permission is enough for the my-location layer; with
                // neither it stays off.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.googleMap.setMyLocationEnabled(true);
                }

                this.googleMap.setMapType(1);
                UiSettings uiSettings = this.googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setCompassEnabled(true);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setRotateGesturesEnabled(true);
                this.googleMap.setOnMyLocationChangeListener(this.locationListener);
                // A new adapter is created on every setupMap call, replacing the previous one
                // along with its drawnLogoUrl.
                this.infoAdapter = new MapInfoWindowAdapter(getApplicationContext(), getLayoutInflater());
                this.googleMap.setInfoWindowAdapter(this.infoAdapter);
                this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        MapBaseActivity.this.onMarkerClicked(marker);
                        // Opens directions from the last known location to the marker
                        if (MapBaseActivity.this.lastLocation != null) {
                            // Start and destination are each sent as latitude and longitude joined
                            // by an encoded space, e.g. a fix at 48.2, 16.37 gives
                            // saddr=48.2%2016.37.
                            Intent gmmIntent = new Intent("android.intent.action.VIEW", Uri.parse(("http://maps.google.com/maps?f=d&saddr=" + MapBaseActivity.this.lastLocation.getLatitude() + "%20" + MapBaseActivity.this.lastLocation.getLongitude()) + "&daddr=" + marker.getPosition().latitude + "%20" + marker.getPosition().longitude + "&hl=de"));
                            MapBaseActivity.this.startActivity(gmmIntent);
                        }

                    }
                });
            } else {
                AppLogger.d(getClass(), "ConnectionResult.UNSUCCESS:" + isAvailable);
            }
            // onMapSetup runs before onMapConfigured, both after configuration, or right away when
            // Play services are unavailable.
            onMapSetup();
            onMapConfigured(this.googleMap);
        } else {
            AppLogger.d(getClass(), "Map == null");
        }
    }

    /**
     * Supplies only the window contents: getInfoWindow returns null, so the map draws its default
     * frame around what getInfoContents returns.
     */
    protected class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater = null;
        /**
         * URL for the marker most recently filled; overwritten on each getInfoContents call.
         */
        private String logoUrl = "";
        // The logo whose arrival last redrew the window; the redrawn window loads it again, and
        // that load must not redraw once more.
        private String drawnLogoUrl = "";
        private Context context;

        public MapInfoWindowAdapter(Context context, LayoutInflater li) {
            this.inflater = li;
            this.context = context;
        }

        @Override
        public View getInfoContents(Marker args) {
            // Recorded before the popup is built so a later redraw re-shows this marker.
            MapBaseActivity.this.selectedMarker = args;

            // Inflated against rootLayout only for layout parameters; it is not attached, since
            // the map renders the returned view itself.
            View popup = this.inflater.inflate(R.layout.map_popup_window, MapBaseActivity.this.rootLayout, false);

            String title = args.getTitle();
            ((TextView) popup.findViewById(R.id.popup_station_title)).setText(title);

            ((TextView) popup.findViewById(R.id.popup_station_info)).setText(args.getSnippet());
            double lat = args.getPosition().latitude;
            double lng = args.getPosition().longitude;

            logoUrl = getLogoUrl(title, lat, lng);
            if (!logoUrl.equals("")) {
                final ImageView logoView = (ImageView) popup.findViewById(R.id.popup_station_logo);
                // Loads the logo asynchronously at 40 dp square; the popup is returned at once
                // with the logo slot still empty, and the callback fills it.
                ImageLoader.loadImageWithCallback(this.context, logoUrl, (int) DisplayUtils.dpToPx(this.context, 40), (int) DisplayUtils.dpToPx(this.context, 40), logoUrl, false, new ImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(String uri, Bitmap result) {
                        // A failed load leaves the logo slot as inflated and triggers no redraw.
                        if (result != null) {
                            logoView.setImageBitmap(result);
                            // Info windows are static images, so the window must be redrawn once
                            // the bitmap arrives, once for each logo.
                            if (!uri.equals(drawnLogoUrl)) {
                                // E.g. marker A with logo a: the first load records a and redraws;
                                // the redraw loads a again and stops here. Opening marker B with
                                // logo b redraws once for b, and going back to A redraws once
                                // more, since drawnLogoUrl is now b.
                                drawnLogoUrl = uri;
                                MapInfoWindowAdapter.this.getInfoWindow(args);
                            }
                        }
                    }
                });
            }

            return popup;
        }

        @Override
        public View getInfoWindow(Marker arg0) {
            // Re-opens the shown info window so a freshly loaded logo gets drawn
            if (MapBaseActivity.this.selectedMarker != null && MapBaseActivity.this.selectedMarker.isInfoWindowShown()) {
                // Hiding then showing makes the map ask for the contents again, so getInfoContents
                // rebuilds the popup and sets the logo on the new view.
                MapBaseActivity.this.selectedMarker.hideInfoWindow();
                MapBaseActivity.this.selectedMarker.showInfoWindow();
            }

            return null;
        }


    }


}
