/*
 * Tests CacheManager's hotel-content and voucher loads against the server StandIn.start() brings
 * up, with settings loaded as at app start. The test registers itself on the default EventBus, so
 * the HotelRoomList and VoucherList events that CacheManager posts land in a shared list. await
 * then idles the main looper until an event of the wanted type shows up, and the test reads
 * CacheManager's getters. Tests that load twice clear the list in between, so the second await
 * sees the second event and not the first.
 */
package at.evterel.hotelvienna.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import app.util.DeviceUtils;
import at.evterel.hotelvienna.StandIn;
import at.evterel.hotelvienna.json.HtmlParseState;
import at.evterel.hotelvienna.json.Room;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.model.NamedBase;
import at.evterel.hotelvienna.model.VoucherList;
import at.evterel.hotelvienna.model.HotelRoomList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.LoadProperties;
import at.evterel.hotelvienna.utils.cache2.RequestManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Loads through CacheManager from the server stand-in, with the settings of the settings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Filled by EventBus subscriber calls, which may run on a posting thread other than the
     * test's, and scanned by await. Every access holds the lock on this: add is synchronized and
     * the other uses are in synchronized (this) blocks.
     */
    private final List<NamedBase> events = new ArrayList<>();
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a device has an id, Robolectric's has none
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // as MainActivity starts: settings first, then the device's language
        LoadProperties.initProperties();
        AppConstants.language = DeviceUtils.getLocaleLanguage(context);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(HotelRoomList event) {
        add(event);
    }

    @Subscribe
    public void onEvent(VoucherList event) {
        add(event);
    }

    private synchronized void add(NamedBase event) {
        events.add(event);
    }

    /**
     * Polls up to 1000 rounds, each idling the main looper and then sleeping 10 ms, so it waits at
     * least about 10 s before failing. It returns the earliest matching event in the list, which
     * is why a test must clear the list before waiting on a second load of the same type.
     */
    private <T extends NamedBase> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                for (NamedBase event : events)
                    if (type.isInstance(event))
                        return type.cast(event);
            }
            Thread.sleep(10);
        }
        fail("no " + type.getSimpleName() + " posted");
        // fail always throws, but the compiler cannot know that, so a return is still needed here.
        return null;
    }

    @Test
    public void hotelContentFillsRoomsAndHotelInfo() throws Exception {
        CacheManager.getInstance().loadHotelContent(context);
        // The code "0" is what a successful load posts.
        assertEquals("0", await(HotelRoomList.class).code);
        // Index 1 is the second room of the hotel content that StandIn serves.
        Room room = CacheManager.getInstance().getRoomList().get(1);
        assertEquals("DZ", room.getRoomId());
        assertEquals("Double room", room.getTitle());
        assertEquals(3, room.imageUrls.size());
        assertTrue(room.hasBalcony && room.hasCityView && room.hasWifi);
        assertFalse(room.hasPool || room.hasSeaView);
        assertTrue(CacheManager.getInstance().getHotelContent().header.toString().contains("frontdesk@hotel-vienna.example"));
    }

    @Test
    public void errorStatusWhoseBodyNamesNoErrorIsReported() throws Exception {
        // a server answering 503 with a JSON body that carries no error code
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, which the base URL below reads back through
        // getAddress().
        server.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"maintenance\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Every later load in this test goes to the local server, which answers every path
            // with the 503 body above.
            AppConstants.YCU = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            CacheManager.getInstance().loadHotelContent(context);
            // A 503 whose JSON body carries no error code must still produce a posted list, with
            // the code ERROR_NETWORK.
            assertEquals("ERROR_NETWORK", await(HotelRoomList.class).code);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void vouchersPostedEarlierStayWholeWhenALaterLoadFails() throws Exception {
        CacheManager.getInstance().loadVouchers(context);
        assertEquals("0", await(VoucherList.class).code);
        // The same list object is checked again after the failed load, so the failed load must
        // neither clear nor shrink the list it returned.
        List<VoucherDetails> shown = CacheManager.getInstance().getVouchers();
        int size = shown.size();
        synchronized (this) {
            events.clear();
        }
        // the server refuses the next load: it knows no such service
        AppConstants.AS = "unknown";
        CacheManager.getInstance().loadVouchers(context);
        // The server's refusal of an unknown service comes back as the code -60000.
        assertEquals("-60000", await(VoucherList.class).code);
        assertEquals(size, shown.size());
    }

    @Test
    public void hotelContentWithoutDescriptionOrReceptionHoursAndOtherEndTimesIsPosted() throws Exception {
        CacheManager.getInstance().loadHotelContent(context);
        assertEquals("0", await(HotelRoomList.class).code);
        // the hotel's answer as it may come: no description, no reception hours, ends not in whole hours
        File file = new File(context.getCacheDir(), "hotelcontent.xml");
        // The first load left the hotel answer in the cache directory as JSON, despite the .xml
        // name, so it can be edited in place.
        JSONObject content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject hotel = content.getJSONObject("hotel"), properties = hotel.getJSONObject("hotel_properties");
        hotel.getJSONObject("general_hotel").remove("description");
        properties.remove("reception_open");
        // An empty check-in end and an 11:30 check-out end are the two cases this test adds.
        properties.getJSONArray("checkin").getJSONObject(0).put("end", "");
        properties.getJSONArray("checkout").getJSONObject(0).put("end", "11:30");
        Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
        // The list is cleared before the parse is triggered again, so await returns the new event.
        // Calling onSuccess on the availabilityCache callback through reflection reruns the step
        // after a download without any network call, so the assertions below see the edited file.
        synchronized (this) {
            events.clear();
        }
        ((RequestManager.RequestCallback) ReflectionHelpers.getField(CacheManager.getInstance(), "availabilityCache")).onSuccess();

        assertEquals("0", await(HotelRoomList.class).code);
        HtmlParseState hotelInfo = CacheManager.getInstance().getHotelContent();
        // With the check-in end blank, the parsed cell text is still expected to hold 14:00, and
        // the footer must not be empty without a description.
        assertTrue(hotelInfo.footer.length() > 0 && hotelInfo.cellText.toString().contains("14:00"));
        assertTrue(hotelInfo.rowText.toString().contains("11:30"));
    }
}
