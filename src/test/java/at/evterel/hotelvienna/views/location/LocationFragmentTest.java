/*
 * Tests LocationFragment inside a bare FragmentActivity. It checks the markers built from
 * CacheManager's addresses, the info window shown for the first address and the directions link
 * started from it, the location permission request, and the error toast. standIn runs before each
 * test: it starts StandIn, loads properties, sets the language and a device id, and grants fine
 * location. The markers are read by reflection from the fragment's private markers field once the
 * map code has filled it. The class keeps its own static waitFor and tapInfoWindowAt next to the
 * helpers it uses from TestScreens.
 */
package at.evterel.hotelvienna.views.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DeviceUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.StandIn;
import at.evterel.hotelvienna.TestScreens;
import at.evterel.hotelvienna.json.AddressInfo;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.LoadProperties;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The location section against the stand-in server: the hotel's addresses on the map, directions. */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

    /** The stand-in server and the settings that point the app at it; the map screens' permission. */
    @Before
    public void standIn() throws Exception {
        StandIn.start();
        LoadProperties.initProperties();
        AppConstants.language = DeviceUtils.getLocaleLanguage(RuntimeEnvironment.getApplication());
        // A fixed ANDROID_ID, so the device id the app reads is the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-6");
        // Granted by default. The permission test withdraws it itself before opening the fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestScreens.forgetWhatEarlierTestsLeftUnfinished();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds and runs the main looper between checks, so
        // posted callbacks can make the condition true. Once the deadline passes while the
        // condition is still false, the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reports a device location, then taps the info window that shows the given view. */
    public static Intent tapInfoWindowAt(FragmentActivity activity, double lat, double lng, View inWindow) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is fed through the shadow LocationManager, and idle then runs whatever it posted
        // to the main thread.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        View window = inWindow;
        while (!window.hasOnClickListeners()) window = (View) window.getParent();
        window.performClick();
        // Reads the started intent from the application's shadow rather than the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static LocationFragment open(FragmentActivity activity) {
        LocationFragment fragment = new LocationFragment();
        // commitNow attaches the fragment synchronously, so its view exists when open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static SparseArray<Marker> markersOf(LocationFragment fragment) throws InterruptedException {
        waitFor(() -> {
            // markers is private in LocationFragment, so it is read by reflection. The wait ends
            // only once the field is set and holds at least one marker.
            SparseArray<Marker> markers = ReflectionHelpers.getField(fragment, "markers");
            return markers != null && markers.size() > 0;
        });
        return ReflectionHelpers.getField(fragment, "markers");
    }

    @Test
    public void addressesAreMarkersAndTheirInfoWindowStartsDirections() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SparseArray<Marker> markers = markersOf(open(activity));
        ArrayList<AddressInfo> addresses = CacheManager.getInstance().getLocations();
        assertEquals(addresses.size(), markers.size());
        for (int i = 0; i < addresses.size(); i++) {
            assertEquals(addresses.get(i).getName(), markers.get(i).getTitle());
            // The address coordinates go through Double.valueOf and are compared with a delta of
            // 0, so they must equal the marker position exactly.
            assertEquals(Double.valueOf(addresses.get(i).getGpsLat()), markers.get(i).getPosition().latitude, 0);
            assertEquals(Double.valueOf(addresses.get(i).getGpsLong()), markers.get(i).getPosition().longitude, 0);
        }

        // the first address's info window is open
        TextView title = activity.findViewById(R.id.popup_station_title);
        assertEquals(addresses.get(0).getName(), title.getText().toString());
        // The info text is the street, a newline, then the zip code and city joined by one space.
        assertEquals(addresses.get(0).getStreet() + "\n" + addresses.get(0).getZip() + " " + addresses.get(0).getCity(),
                ((TextView) activity.findViewById(R.id.popup_station_info)).getText().toString());

        // The device is reported at 48.2, 16.37. Those numbers come back as saddr, joined by %20,
        // and the first address's coordinates become daddr.
        Intent directions = tapInfoWindowAt(activity, 48.2, 16.37, title);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?f=d&saddr=48.2%2016.37&daddr=" + Double.valueOf(addresses.get(0).getGpsLat()) + "%20"
                + Double.valueOf(addresses.get(0).getGpsLong()) + "&hl=de", directions.getDataString());
    }

    @Test
    public void theLocationPermissionIsAskedForAndADenialStillShowsTheAddresses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationFragment fragment = open(activity);

        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Exactly one permission is requested, fine location.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The denial is delivered straight to the activity, and the markers for every cached
        // address must still appear afterwards.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(CacheManager.getInstance().getLocations().size(), markersOf(fragment).size());
    }

    @Test
    public void aFailedLoadShowsItsErrorMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Keeps the current AppConstants.AS so the finally block can put it back, so later tests
        // see the old value even if the wait times out.
        String service = AppConstants.AS;
        // With no cached addresses the fragment has to load them, and under the changed
        // AppConstants.AS that load ends in an error toast.
        TestScreens.withOnly(CacheManager.getInstance().getLocations(), address -> false, () -> {
            AppConstants.AS = "unknown-service";
            try {
                open(activity);
                TestScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
            } finally {
                AppConstants.AS = service;
            }
        });
        // The latest toast's view must contain the str_error_unknown text.
        assertTrue(TestScreens.showsText(ShadowToast.getLatestToast().getView(), activity.getString(R.string.str_error_unknown)));
    }
}
