/*
 * Drives the booking flow end to end against the StandIn server. The booking button opens
 * BookingActivity, dates are picked, a rate row opens BookingOrderActivity, and the guest and card
 * data are filled in, confirmed and reserved. Before each test, settings and hotel content are
 * loaded and a Rates subscriber counts every DealList that reaches the main thread. startBooking
 * and the tests wait on exact counts after each action that fetches rates. Because Robolectric
 * only records started activities, every helper reads the recorded intent and builds the next
 * activity itself, and results are fed back through receiveResult.
 */
package at.evterel.hotelvienna.views.booking;

import static at.evterel.hotelvienna.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.TestScreens;
import at.evterel.hotelvienna.json.RoomRate;
import at.evterel.hotelvienna.model.DealList;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.bookingbutton.BookingButton;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.card.payment.DataEntryActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The booking job against the stand-in server: dates, rates, order, reservation. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    /** Counts the rate lists that reach the screen. */
    public static class Rates {
        /**
         * Only changed on the main thread (ThreadMode.MAIN), so waitFor's checks see each posted
         * rate list in order: 1 after the booking screen opens, 2 after check-in, 3 after
         * check-out and 4 after a manual fetch.
         */
        int count = 0;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRates(DealList rates) {
            count++;
        }
    }

    private final Rates rates = new Rates();

    @After
    public void stopCounting() {
        EventBus.getDefault().unregister(rates);
    }

    @Before
    public void loadHotelContent() throws Exception {
        // what MainActivity's start does before the booking button can be used
        TestScreens.loadSettings();
        CacheManager.getInstance().loadHotelContent(RuntimeEnvironment.getApplication());
        // The booking screens need the room list, so setup blocks until the load has filled it.
        waitFor(() -> CacheManager.getInstance().getRoomList() != null);
        EventBus.getDefault().register(rates);
        // the last click time of an earlier test lies past this test's clock
        Field lastClick = DeviceUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The static field is set with a null target, and 0 lies before any clock value, so the
        // first click of this test is never taken as a repeat.
        lastClick.setLong(null, 0);
    }

    /** Clicks as a user would: later than DeviceUtils' double-click window. */
    private static void click(View view) {
        // Advancing the main looper's clock instead of sleeping keeps the test fast. The idle
        // after the click runs whatever the click posted, so callers see its effect right away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Tests use an index in this list as an adapter position in the rooms list, so this order
        // is taken to match the adapter's.
        for (RoomRate rate : CacheManager.getInstance().getRatePrices()) labels.add(rate.getLabel());
        return labels;
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given string, or
     * null. contentEquals compares any CharSequence, styled text included.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pickDate(FragmentActivity activity, int zone, String tag, Calendar date) {
        click(activity.findViewById(zone));
        // Clicking the zone shows the picker as a DialogFragment under the given tag.
        // Calendar.MONTH is zero based, as updateDate expects. Pressing the positive button
        // confirms the date as a user would.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String rowDate(RecyclerView rooms) {
        // Reads the date line of the first row currently laid out.
        return ((TextView) rooms.getChildAt(0).findViewById(R.id.view_booking_room_list_item_date)).getText().toString();
    }

    private static ActivityController<BookingOrderActivity> openOrder(BookingActivity booking, int position) {
        RecyclerView rooms = booking.findViewById(R.id.view_booking_rooms_list);
        // The view holder exists only once its row is laid out, so the list scrolls there and
        // idles before the click.
        rooms.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(rooms.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_booking_room_list_item_booking_button));
        ShadowActivity.IntentForResult order = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(BookingOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        // Both the booking button and a rate row start their screen for a result with request code
        // 3689.
        assertEquals(3689, order.requestCode);
        return Robolectric.buildActivity(BookingOrderActivity.class, order.intent).setup();
    }

    private static void fillGuest(BookingOrderActivity order, String firstName) {
        ((EditText) order.findViewById(R.id.view_booking_order_activity_customer_first_name)).setText(firstName);
        ((EditText) order.findViewById(R.id.view_booking_order_activity_customer_last_name)).setText("Gast");
        ((EditText) order.findViewById(R.id.view_booking_order_activity_customer_email)).setText("anna.gast@example.org");
    }

    /** From the booking button; check-in in 10 days, check-out 3 nights later, each pick waiting for its rates. */
    private BookingActivity startBooking() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is enough to host the button whose click starts the booking screen.
        click(new BookingButton(host).bookingView);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3689, started.requestCode);
        assertEquals(BookingActivity.class.getName(), started.intent.getComponent().getClassName());
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, started.intent).setup().get();
        // Each step waits for its own rate list before the next one, so the three pickers and
        // fetches never overlap.
        waitFor(() -> rates.count == 1);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        pickDate(booking, R.id.view_booking_check_in_zone, "checkInPickDateDialog", date);
        waitFor(() -> rates.count == 2);
        date.add(Calendar.DATE, 3);
        pickDate(booking, R.id.view_booking_check_out_zone, "checkOutPickDateDialog", date);
        waitFor(() -> rates.count == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rooms = booking.findViewById(R.id.view_booking_rooms_list);
        assertTrue(rooms.getChildCount() > 0);
        // Check-out 3 days after check-in must show up as a row date starting with "3 nights", and
        // the message on failure is the text actually shown.
        assertTrue(rowDate(rooms), rowDate(rooms).startsWith("3 nights"));
        return booking;
    }

    @Test
    public void booksARoomWithTypedCardAndEndsWithResultOk() {
        BookingActivity booking = startBooking();
        // the suite: one unit, so the stand-in offers it no more once it is booked
        int suite = labels().indexOf("SU");
        // its row opens to description, gallery and amenity icons
        RecyclerView rooms = booking.findViewById(R.id.view_booking_rooms_list);
        rooms.scrollToPosition(suite);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clicking the row body, not its booking button, opens the row, and the idle lets the
        // opening run before its views are read.
        click(rooms.findViewHolderForAdapterPosition(suite).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View row = rooms.findViewHolderForAdapterPosition(suite).itemView;
        assertTrue(((TextView) row.findViewById(R.id.view_booking_room_list_item_room_description_text)).getText().toString().contains("whirlpool"));
        assertTrue(((ViewGroup) row.findViewById(R.id.view_booking_room_list_item_room_image_gallery)).getChildCount() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_booking_room_list_item_icon_whirlpool).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.view_booking_room_list_item_icon_seaview).getVisibility());
        ActivityController<BookingOrderActivity> controller = openOrder(booking, suite);
        BookingOrderActivity order = controller.get();
        String info = ((TextView) order.findViewById(R.id.view_booking_order_activity_booking_room_info)).getText().toString();
        assertTrue(info, info.contains("(3 Nights)"));

        fillGuest(order, "Anna");
        // Turning on the save switch makes the later order screen start with the guest filled in.
        click(order.findViewById(R.id.view_booking_order_activity_save_user_data));
        click(order.findViewById(R.id.view_booking_order_activity_credit_num_date_zone));
        Intent entry = shadowOf(order).getNextStartedActivity();
        assertEquals(DataEntryActivity.class.getName(), entry.getComponent().getClassName());
        // the card entry covers the order screen, which is stopped and started again, as on a device
        controller.pause().stop().restart();
        Calendar now = Calendar.getInstance();
        // The card result carries month 12 of next year, so the expiry lies in the future, and the
        // number is shown grouped in fours.
        shadowOf(order).receiveResult(entry, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, now.get(Calendar.YEAR) + 1, null, null, null)));
        controller.resume();
        assertEquals("4111 1111 1111 1111", ((TextView) order.findViewById(R.id.view_booking_order_activity_credit_num)).getText().toString());

        click(order.findViewById(R.id.view_booking_order_activity_booking_button));
        // Booking shows a confirmation dialog under the tag confirmDialog, and only its yes
        // button, found by its text, sends the reservation.
        DialogFragment confirm = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        click(findText(confirm.getDialog().getWindow().getDecorView(), order.getString(R.string.str_yes)));
        waitFor(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());

        // Feeding the order's OK result back makes the booking screen finish with OK as well,
        // passing the result on to the button's host.
        shadowOf(booking).receiveResult(order.getIntent(), Activity.RESULT_OK, null);
        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());

        // the stand-in holds the reservation: the suite is gone for these nights
        CacheManager.getInstance().fetchRatePrices(order, order.getIntent().getStringExtra("currentCheckInDate"), order.getIntent().getStringExtra("currentCheckOutDate"));
        waitFor(() -> rates.count == 4);
        assertEquals(-1, labels().indexOf("SU"));

        // the switch was on: the next order starts with the guest filled in
        BookingOrderActivity next = Robolectric.buildActivity(BookingOrderActivity.class, order.getIntent()).setup().get();
        assertEquals("Anna", ((EditText) next.findViewById(R.id.view_booking_order_activity_customer_first_name)).getText().toString());
    }

    @Test
    public void checkOutPickedFirstCannotFallOnCheckIn() {
        // Started without an intent, the booking screen takes today as check-in.
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        waitFor(() -> rates.count == 1);
        click(booking.findViewById(R.id.view_booking_check_out_zone));
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) booking.getSupportFragmentManager().findFragmentByTag("checkOutPickDateDialog")).getDialog();
        // check-in is today: the first day offered is tomorrow
        assertTrue(dialog.getDatePicker().getMinDate() > System.currentTimeMillis());
    }

    @Test
    public void opensTheOrderOfARateWhoseRoomIsNoLongerInTheHotelContent() {
        BookingActivity booking = startBooking();
        // The predicate room -> false matches no room, and inside the block the order for the
        // first rate must still open with some room info shown.
        TestScreens.withOnly(CacheManager.getInstance().getRoomList(), room -> false, () -> {
            BookingOrderActivity order = openOrder(booking, 0).get();
            assertTrue(((TextView) order.findViewById(R.id.view_booking_order_activity_booking_room_info)).getText().length() > 0);
        });
    }

    @Test
    public void refusesOrderWithEmptyNameOrBadExpiryWithoutSending() {
        BookingOrderActivity order = openOrder(startBooking(), 0).get();
        fillGuest(order, "");
        ((TextView) order.findViewById(R.id.view_booking_order_activity_credit_num)).setText("4111 1111 1111 1111");
        // a two-digit year is refused
        ((TextView) order.findViewById(R.id.view_booking_order_activity_credit_date)).setText("12/30");
        click(order.findViewById(R.id.view_booking_order_activity_booking_button));

        // Only the empty first name and the date get errors, and no confirmation dialog appears,
        // so nothing is sent and the screen stays open.
        assertNotNull(((EditText) order.findViewById(R.id.view_booking_order_activity_customer_first_name)).getError());
        assertNull(((EditText) order.findViewById(R.id.view_booking_order_activity_customer_last_name)).getError());
        assertNotNull(((TextView) order.findViewById(R.id.view_booking_order_activity_credit_date)).getError());
        assertNull(order.getSupportFragmentManager().findFragmentByTag("confirmDialog"));
        assertTrue(!order.isFinishing());
    }
}
