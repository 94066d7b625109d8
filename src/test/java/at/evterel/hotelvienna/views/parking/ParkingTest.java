/*
 * Tests of the parking section sharing a @Before that prepares the server through
 * LocationFragmentTest.standIn, hosts ParkingListFragment in a plain FragmentActivity and waits
 * for rows. Tests then click a row or call openFullMap, and openedMap takes the recorded Intent,
 * starts ParkingMapActivity and waits until its private googleMap field is set. The checks cover
 * the marker window's text, the tips card moved by map taps, the directions Intent, a refresh that
 * brings a place added at the server, row image reuse, and one marker per cached place on the full
 * map.
 */
package at.evterel.hotelvienna.views.parking;

import static at.evterel.hotelvienna.views.location.LocationFragmentTest.tapInfoWindowAt;
import static at.evterel.hotelvienna.views.location.LocationFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.TestScreens;
import at.evterel.hotelvienna.json.HotelDetails;
import at.evterel.hotelvienna.model.ParkingList;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.location.LocationFragmentTest;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The parking section against the stand-in server: list, map of one or all places, tips, directions. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
    private FragmentActivity host;
    private ParkingListFragment list;

    @Before
    public void openList() throws Exception {
        new LocationFragmentTest().standIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        list = new ParkingListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The rows come from an asynchronous load, so the setup polls until the list has rows.
        waitFor(() -> ((ListView) host.findViewById(R.id.view_swipe_refresh_list_view_list)).getCount() > 0);
    }

    private ParkingMapActivity openedMap() throws Exception {
        // The Intent is read from the application's shadow, used here for both the row click and
        // openFullMap.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParkingMapActivity.class.getName(), intent.getComponent().getClassName());
        ParkingMapActivity map = Robolectric.buildActivity(ParkingMapActivity.class, intent).setup().get();
        // The map is delivered asynchronously; without this wait the markers and the window would
        // not exist yet.
        waitFor(() -> ReflectionHelpers.getField(map, "googleMap") != null);
        return map;
    }

    /** A tap (its ACTION_UP) in the middle of the map. */
    private static void tapMap(ParkingMapActivity map) {
        Rect r = new Rect();
        map.findViewById(R.id.view_item_map_tips_map_holder_out_layout).getGlobalVisibleRect(r);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, at the centre of the map holder, with the same down and
        // event time and no meta state.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    @Test
    public void aPlaceFromTheListShowsItsMarkerTipsAndDirections() throws Exception {
        ArrayList<HotelDetails> spots = CacheManager.getInstance().getParkings();
        ListView listView = host.findViewById(R.id.view_swipe_refresh_list_view_list);
        assertEquals(spots.size(), listView.getCount());
        // The last row is used, so its place is the cache's last entry.
        int last = spots.size() - 1;
        HotelDetails spot = spots.get(last);
        listView.performItemClick(null, last, last);

        ParkingMapActivity map = openedMap();
        TextView title = map.findViewById(R.id.popup_station_title);
        assertEquals(spot.getName(), title.getText().toString());
        // The info line is "street, zip, city".
        assertEquals(spot.getStreet() + ", " + spot.getZip() + ", " + spot.getCity(), ((TextView) map.findViewById(R.id.popup_station_info)).getText().toString());
        View tips = map.findViewById(R.id.view_item_map_tips_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(spot.getText(), ((TextView) map.findViewById(R.id.view_item_map_tips_tips_text)).getText().toString());

        // a tap on the map slides the tips card out, a second one back in
        tapMap(map);
        // Half a second of idling lets the slide-out finish before GONE is checked; the second tap
        // is checked with no idling, so the card is visible as soon as it slides back in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, tips.getVisibility());
        tapMap(map);
        assertEquals(View.VISIBLE, tips.getVisibility());

        // 48.2, 16.37 is the position the info window tap reports, which must become the route's
        // start.
        Intent directions = tapInfoWindowAt(map, 48.2, 16.37, title);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The place's coordinate strings go through Double.valueOf, so the daddr uses Java's
        // double formatting: "48.2017" and "16.3905" give daddr=48.2017%2016.3905, with %20 as the
        // space.
        assertEquals("http://maps.google.com/maps?f=d&saddr=48.2%2016.37&daddr=" + Double.valueOf(spot.getGpsLat()) + "%20"
                + Double.valueOf(spot.getGpsLong()) + "&hl=de", directions.getDataString());
    }

    @Test
    public void theListIsShownWhenTheUserReturnsFromLeavingItWhileItLoaded() {
        // Emptying the cached places forces the fragment to load them.
        TestScreens.withOnly(CacheManager.getInstance().getParkings(), spot -> false, () -> {
            ActivityController<FragmentActivity> controller = TestScreens.hosted(new ParkingListFragment());
            // the places arrive while the app is in the background
            TestScreens.leaveWhileLoading(controller, ParkingList.class);
            ListView places = controller.get().findViewById(R.id.view_swipe_refresh_list_view_list);
            TestScreens.waitFor(() -> places.getCount() > 0);
        });
    }

    @Test
    public void aRefreshShowsAPlaceAddedAtTheServerAndTheFullMapShowsEveryPlace() throws Exception {
        ListView listView = host.findViewById(R.id.view_swipe_refresh_list_view_list);
        int count = listView.getCount();
        // The new place is sent as a URL-encoded form, with + standing for spaces.
        TestScreens.addAtStandIn("parking", "name=Garage+Rochusmarkt&text=Open+7+to+22&street=Rochusgasse+1&zip=1030&city=Wien&gps_lat=48.2017&gps_long=16.3905");
        TestScreens.pullToRefresh(host.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout));
        waitFor(() -> listView.getCount() == count + 1);
        // The new place appears at index count, after the places listed before.
        assertEquals("Garage Rochusmarkt", ((NearbyItem) listView.getItemAtPosition(count)).title);
        // the first row, with its logo, reused for the place without one
        TestScreens.layOut(listView);
        View row = listView.getChildAt(0);
        waitFor(() -> ((ImageView) row.findViewById(R.id.view_near_by_location_list_item_logo)).getDrawable() != null);
        // Row 0's view, whose logo has loaded, is passed as convertView for the new place without
        // a logo; its image must come back cleared.
        assertNull(((ImageView) listView.getAdapter().getView(count, row, listView).findViewById(R.id.view_near_by_location_list_item_logo)).getDrawable());

        list.openFullMap();

        ParkingMapActivity map = openedMap();
        ArrayList<HotelDetails> spots = CacheManager.getInstance().getParkings();
        // The private markers list is read in the order the map added them, which must follow the
        // cache order.
        ArrayList<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(spots.size(), markers.size());
        for (int i = 0; i < spots.size(); i++) assertEquals(spots.get(i).getName(), markers.get(i).getTitle());
        // The full map shows no single place, so the tips card stays hidden.
        assertEquals(View.GONE, map.findViewById(R.id.view_item_map_tips_tips).getVisibility());
    }
}
