/*
 * Tests DirectionsTask, which fetches a walking route and hands it to its listener as LatLng
 * points, together with DirectionsFetcher's XML parsing. run builds a real FragmentActivity,
 * executes the task with a parameter map from route, and then polls the main looper until the
 * listener is called, a toast appears, or 20 s pass. It returns a one-slot array holding the
 * listener's list, or null when the listener was never called. The parsing test feeds a hand-built
 * XML document straight into parseDirections, with no network.
 */
package at.evterel.hotelvienna.utils.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.StandIn;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTaskTest {

    /**
     * The keys are the ones the task reads. Coordinates go in as strings, so a non-numeric one
     * such as "" can be passed to reach the error path.
     */
    private static Map<String, String> route(String fromLat, String fromLng, String toLat, String toLng) {
        Map<String, String> params = new HashMap<>();
        params.put("user_current_lat", fromLat);
        params.put("user_current_long", fromLng);
        params.put("destination_lat", toLat);
        params.put("destination_long", toLng);
        params.put("directions_mode", "walking");
        return params;
    }

    /** Runs the task as the map screens do and waits for its listener or its error toast. */
    private static ArrayList<?>[] run(Map<String, String> params) throws InterruptedException {
        // The anonymous listener can only capture effectively final locals, so it writes its
        // result and the called flag into one-element arrays.
        final ArrayList<?>[] result = new ArrayList<?>[1];
        final boolean[] called = new boolean[1];
        DirectionsTask task = new DirectionsTask(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        task.setListener(new DirectionsTask.DirectionsListener() {
            @Override
            public void onDirectionsReady(ArrayList directions) {
                result[0] = directions;
                called[0] = true;
            }
        });
        task.execute(params);
        // The loop stops on whichever comes first: the listener is called, a toast is shown (the
        // task's error path), or 20 s pass. Each round sleeps 20 ms and then idles the main
        // looper, so callbacks the task posts there get to run.
        for (long end = System.currentTimeMillis() + 20000; !called[0] && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null means the listener never ran, which the error test asserts.
        return called[0] ? result : null;
    }

    @Test
    public void routeFromTheDirectionsServiceReachesTheListenerAsPoints() throws Exception {
        StandIn.start();
        ArrayList<?>[] result = run(route("48.2082", "16.3738", "48.1986", "16.3417"));

        ArrayList<?> points = result[0];
        // Endpoints are checked within 1e-4 degrees of the requested origin and destination.
        assertTrue(points.size() >= 2);
        LatLng first = (LatLng) points.get(0), last = (LatLng) points.get(points.size() - 1);
        assertEquals(48.2082, first.latitude, 1e-4);
        assertEquals(16.3738, first.longitude, 1e-4);
        assertEquals(48.1986, last.latitude, 1e-4);
        assertEquals(16.3417, last.longitude, 1e-4);
    }

    @Test
    public void aCoordinateThatIsNoNumberShowsTheErrorToastInsteadOfARoute() throws Exception {
        // An empty longitude must end with the error toast and no listener call.
        assertNull(run(route("48.2082", "", "48.1986", "16.3417")));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.string_error_when_retrieving_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStepGivesItsStartThenItsDecodedPolylineThenItsEnd() throws Exception {
        String xml = "<DirectionsResponse><route><leg><step>"
                + "<start_location><lat>38.5</lat><lng>-120.2</lng></start_location>"
                + "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline>"
                + "<end_location><lat>43.252</lat><lng>-126.453</lng></end_location>"
                + "</step></leg></route></DirectionsResponse>";

        // parseDirections takes a DOM Document, so the test builds one from the string with the
        // JDK's DocumentBuilder.
        ArrayList<LatLng> points = new DirectionsFetcher().parseDirections(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));

        // Five points are expected for one step: its start, then the three points the polyline is
        // expected to give (the first equals the start, the last equals the end), then its end.
        // The start and end coordinates therefore each appear twice, and comparisons use 1e-9.
        double[][] expected = {{38.5, -120.2}, {38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}, {43.252, -126.453}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
    }
}
