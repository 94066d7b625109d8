/*
 * Shows a Google map with a marker for each cached address and lets the user open directions from
 * a tapped info window. Setup runs as a chain: onViewCreated shows a loading dialog and requests
 * the map asynchronously; onMapReady stores the map and checks the fine location permission;
 * setupMap runs whether it is granted or refused. setupMap configures the map and either draws
 * markers from CacheManager's cached locations at once or starts loadLocations. The LocationList
 * event from that load arrives on a background thread and is handed to the UI thread to draw the
 * markers. The inner MarkerInfoAdapter builds each info window from the marker and looks up the
 * matching entry's logo in the same cached list.
 */
package at.evterel.hotelvienna.views.location;

import app.util.AppLogger;
import app.util.DisplayUtils;
import app.util.ImageLoader;
import app.widget.ToastHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.AddressInfo;
import at.evterel.hotelvienna.model.LocationList;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.views.LayoutFragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Map screen showing one marker per address from CacheManager's locations. Tapping an info window
 * opens directions from the user's last known location.
 */
public class LocationFragment extends LayoutFragment implements OnMapReadyCallback, EasyPermissions.PermissionCallbacks
{
    /**
     * Null until onMapReady; setupMap and addHotelMarkers do nothing without it.
     */
    private GoogleMap googleMap = null;
    /**
     * Zoom level used for the initial camera on the first marker.
     */
    private float zoom = 12.0f;

    /**
     * Markers keyed by their index in the locations list. The array is created in onMapReady just
     * before googleMap is set, so the googleMap check in addHotelMarkers also ensures this array
     * exists.
     */
    private SparseArray<Marker> markers = null;
    /**
     * The marker whose contents getInfoContents last built; getInfoWindow re-shows it.
     */
    private Marker selectedMarker = null;
    /**
     * Null until the map reports a first location; info window taps do nothing until then.
     */
    private LatLng userLocation;
    private LoadingDialog progressDialog = null;
    private LocationFragment.MarkerInfoAdapter infoAdapter;


    @Override
    protected int getLayoutId()
    {
        return R.layout.view_location;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registers for the LocationList event that loadLocations posts when the addresses have been
        // fetched.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        progressDialog = new LoadingDialog(getActivity());
        // Shown until the markers can be drawn. It is dismissed in setupMap if the locations are
        // already cached, or else in onMessageEvent.
        progressDialog.show();
        initMap();
    }


    private void initMap()
    {
        // The map holder is a child fragment of this fragment's layout, so it is looked up through
        // the child fragment manager; if it is missing, onMapReady never runs and the loading
        // dialog stays up.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.view_location_map_holder);

        if (mapFragment != null)
            mapFragment.getMapAsync(this);
    }


    private void requestLocationPermission()
    {
        String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION };

        // If the permission is already granted, setupMap runs at once; otherwise the request's
        // result reaches setupMap through onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(getContext(), perms))
            setupMap();
        else
            // 32442 is the location permission request code
            EasyPermissions.requestPermissions(this, getString(R.string.string_rationale_location), 32442, perms);
    }


    private void setupMap()
    {
        if(googleMap != null)
        {
            // A bottom padding of 66 dp shifts the map's controls and camera center up by that
            // amount.
            googleMap.setPadding(0, 0, 0, (int)DisplayUtils.dpToPx(getActivity().getApplicationContext(), 66));

            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());

            // 0 means the play services are available
            if(status == 0)
            {
                // setMyLocationEnabled requires a location permission, so the my-location layer is
                // turned on only when fine or coarse location is granted; after a refusal the map
                // works without it.
                if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                   ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    googleMap.setMyLocationEnabled(true);

                // normal map type
                googleMap.setMapType(1);

                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setCompassEnabled(true);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setRotateGesturesEnabled(true);

                // This listener fires only while the my-location layer is enabled, so without
                // permission userLocation stays null.
                googleMap.setOnMyLocationChangeListener(locationListener);

                infoAdapter = new MarkerInfoAdapter(getActivity().getApplicationContext(), getActivity().getLayoutInflater());
                googleMap.setInfoWindowAdapter(infoAdapter);

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Builds a directions URL with the user's position as the start and the
                        // marker's position as the destination, and opens it with ACTION_VIEW.
                        if (userLocation != null) {
                            Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + userLocation.latitude + "%20" + userLocation.longitude + "&daddr=" + marker.getPosition().latitude + "%20" + marker.getPosition().longitude + "&hl=de");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                });

                // An empty or missing list starts a load; the markers are then added when the
                // LocationList event arrives.
                if (CacheManager.getInstance().getLocations() == null || CacheManager.getInstance().getLocations().size() == 0)
                {
                    CacheManager.getInstance().loadLocations(getContext());
                }
                else
                {
                    // With cached locations no LocationList event will come, so the dialog is
                    // dismissed here.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    addHotelMarkers();
                }
            }
            else
            {
                AppLogger.d(LocationFragment.class, "ConnectionResult.UNSUCCESS:"+status);
            }
        }
        else
        {
            AppLogger.d(LocationFragment.class, "Map == null" );
        }
    }

    /**
     * The field is initialized at construction, so it exists before setupMap passes it to the map.
     */
    private GoogleMap.OnMyLocationChangeListener locationListener = new GoogleMap.OnMyLocationChangeListener()
    {

        @Override
        public void onMyLocationChange(Location location)
        {
            // Replaced on every update, so directions start from the latest reported position.
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
    };


    private void addHotelMarkers()
    {
        AppLogger.e("addHotelMarkerInMap");
        // Called from setupMap with cached data and from onMessageEvent after a load, both on the
        // UI thread.
        if (googleMap == null || CacheManager.getInstance().getLocations() == null)
        {
            return;
        }

        for (int i = 0, size = CacheManager.getInstance().getLocations().size(); i < size; i++)
        {
            final AddressInfo item = CacheManager.getInstance().getLocations().get(i);
            // The snippet puts the street on one line and the zip and city on the next.
            // Coordinates are parsed from the entry's strings, so a non-numeric value throws
            // NumberFormatException.
            Marker marker = googleMap.addMarker(new MarkerOptions()
                .title(item.getName())
                .snippet(item.getStreet() + "\n" + item.getZip() + " " + item.getCity())
                .position(new com.google.android.gms.maps.model.LatLng(Double.valueOf(item.getGpsLat()), Double.valueOf(item.getGpsLong())))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location)));
            // The list index is the key, so markers.get(0) is the marker for the first entry.
            markers.append(i, marker);
        }

        // Example: with entries A and B, the camera centers on A at zoom 12 and opens A's info
        // window, which calls getInfoContents.
        if (markers.size() > 0)
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude), zoom));
            markers.get(0).showInfoWindow();
        }
    }


    // **************************************************   MarkerInfoAdapter   *******************************************************
    public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter
    {
        /**
         * The activity's inflater, used to build a fresh popup view on every call to
         * getInfoContents.
         */
        private LayoutInflater inflater = null;
        /**
         * Logo URL of the list entry matched to the marker being drawn.
         */
        private String logoUrl = "";
        // The logo whose arrival last redrew the window; the redrawn window loads it again, and
        // that load must not redraw once more.
        private String drawnLogoUrl = "";
        private Context context;


        // ***************************************************** Life cycle *******************************************************
        public MarkerInfoAdapter(Context context, LayoutInflater inflater)
        {
            this.inflater = inflater;
            this.context = context;
        }


        // **********************************************   Update markers info   *************************************************
        @Override
        public View getInfoContents(final Marker marker)
        {
            // The map calls this because getInfoWindow returns null, and it draws the returned
            // view inside the default frame.
            AppLogger.e("currentMarker.getInfoWindow");

            // Recorded so getInfoWindow can re-show this marker once its logo has loaded.
            selectedMarker = marker;

            View v = inflater.inflate(R.layout.map_popup_window, null);
            String addrTitle = marker.getTitle();
            TextView tvTitle = v.findViewById(R.id.popup_station_title);
            tvTitle.setText(addrTitle);

            TextView tvAddr = v.findViewById(R.id.popup_station_info);
            tvAddr.setText(marker.getSnippet());

            double lat = marker.getPosition().latitude;
            double lng = marker.getPosition().longitude;

            // Assumes the locations list is loaded; it is, because markers are only created from it.
            int markersSize = CacheManager.getInstance().getLocations().size();

            // An entry matches when its parsed coordinates equal the marker's position exactly and
            // its name equals the title; if several entries match, the last one's logo is used.
            for(int i=0; i<markersSize; i++)
            {
                AddressInfo loc = CacheManager.getInstance().getLocations().get(i);
                double locLat = Double.valueOf(loc.getGpsLat());
                double locLng = Double.valueOf(loc.getGpsLong());
                if (locLat == lat && locLng == lng && addrTitle.equals(loc.getName()))
                {
                    logoUrl = loc.getLogo();
                }
            }

            // A logo is loaded only when the string is non-empty and the web URL pattern accepts
            // it, scaled to 40 by 40 dp; otherwise the logo view keeps what the layout defines.
            if (!(logoUrl.equals("")) && Patterns.WEB_URL.matcher(logoUrl).matches())
            {
                final ImageView imageView = v.findViewById(R.id.popup_station_logo);

                ImageLoader.loadImageWithCallback(context, logoUrl, (int) DisplayUtils.dpToPx(context, 40), (int) DisplayUtils.dpToPx(context, 40), logoUrl, false, new ImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(String url, Bitmap loadedImage) {
                            AppLogger.e("currentMarker.loadImage");
                            if (loadedImage != null) {
                                imageView.setImageBitmap(loadedImage);
                                // A fully drawn info window does not change when its view changes
                                // later. Calling getInfoWindow re-shows the window so the loaded bitmap
                                // appears, once for each logo.
                                if (!url.equals(drawnLogoUrl))
                                {
                                    drawnLogoUrl = url;
                                    getInfoWindow(marker);
                                }
                            }
                        }
                    }
                );
            }

            // Returned before the image arrives, so the first drawing has no logo; the callback
            // sets the image and triggers the redraw.
            return v;
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            // Re-shows only when the selected marker's window is open; hiding and showing it makes
            // the map ask for fresh contents.
            if (selectedMarker != null && selectedMarker.isInfoWindowShown())
            {
                selectedMarker.hideInfoWindow();
                selectedMarker.showInfoWindow();
                AppLogger.e("currentMarker.showInfoWindow()");
            }
            // Returning null makes the map use the default frame and call getInfoContents.
            return null;
        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final LocationList content)
    {
        // The dialog is dismissed for every event, including a null one or an error, so it closes
        // whatever the result.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        if (content != null)
        {
            // A code of "0" is treated as success and the markers are drawn from the cached list;
            // any other code is shown as an error toast.
            if (content.code.equals("0"))
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addHotelMarkers();
                    }
                });
            }
            else
            {
                // Like the rest, the toast is shown on the UI thread; a background thread has no
                // looper for it.
                final String msgError = ErrorMessages.getErrorMessage(getContext(), content.code);
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastHelper.showTextShort(getContext(), msgError);
                    }
                });
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        AppLogger.e("onMapReady");

        // Created here, just before googleMap is set, so every path that draws markers finds the
        // array ready.
        markers = new SparseArray<>();
        this.googleMap = googleMap;
        requestLocationPermission();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, results, this); // Forward results to EasyPermissions
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Both permission outcomes call setupMap; a refusal only leaves the my-location layer off.
        setupMap();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        setupMap();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Same guarded registration as in onViewCreated, restored after an onStop; EventBus throws
        // on a double registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
