/*
 * Drives the vouchers screens in Robolectric against the app's loaded cache and checks what the
 * user sees. That covers category rows with counts, voucher lists per category, redeeming by QR
 * scan and its error texts, sharing, the route map, and views rebuilt after being cleared. Every
 * activity started through start or started goes into one static list, and stop tears them all
 * down after each test. Settings are loaded before each test.
 */
package at.evterel.hotelvienna.views.vouchers;

import static at.evterel.hotelvienna.TestScreens.showsText;
import static at.evterel.hotelvienna.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.TestScreens;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.vouchers.list.VouchersListView;
import at.evterel.hotelvienna.views.vouchers.vouchercategory.VouchersActivity;
import at.evterel.hotelvienna.views.vouchers.vouchercategory.VouchersCategoryView;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The vouchers section against the stand-in server: categories, lists, redeem by QR scan. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    @Before
    public void settings() throws Exception {
        TestScreens.loadSettings();
    }

    /**
     * Holds the controllers of every activity started through start or started, and only
     * stopStarted empties it. It is static so that the static helpers can add to it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity; it is stopped after the test, so that it leaves the event bus. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return started(type, intent).get();
    }

    public static <T extends Activity> ActivityController<T> started(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible, so it
        // is on screen when the helper returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is recorded here so that stopStarted can bring it down. Without that, the
        // activity would stay resumed into later tests.
        started.add(controller);
        return controller;
    }

    @After
    public void stop() {
        stopStarted();
    }

    public static void stopStarted() {
        // Each controller goes through pause, stop and destroy in that order, as Android takes
        // down a resumed screen.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // The list is cleared afterwards so the next test does not stop the same controllers a
        // second time.
        started.clear();
    }

    /** Clicks as a user would: later than DeviceUtils' double-click window (of an earlier test too). */
    public static void click(View view) {
        // Setting the field to zero puts the last recorded click at time zero. However soon this
        // tap follows the one before, it then falls outside the guard's window.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "lastClickTime", 0L);
        TestScreens.tap(view);
    }

    /** The texts of the list's rows, each row's views that have an id, in order. */
    public static List<String> texts(RecyclerView list, int id) {
        // Rows only become children after layout, so the list is laid out first. Only rows that
        // fit on screen are children, so the result holds the visible rows and not every adapter
        // item.
        TestScreens.layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Taps a row's scan button with the camera allowed, checks that the app's scan action opens
     * the QR scanner for request code 1000, and answers as the scanner does with the code read.
     */
    public static void scan(Activity activity, View scanButton, String code) {
        // The camera permission is granted so that the tap reaches the scanner launch checked
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scanButton);
        // This takes the next activity started for a result. The assertions pin its action, the
        // request code 1000, and that the action resolves to the barcode scanner's
        // CaptureActivity.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("at.evterel.hotelvienna.SCAN", scan.intent.getAction());
        assertEquals(1000, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), activity.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // RESULT_OK goes back to the activity with the code under SCAN_RESULT, in the form the
        // scanner returns what it read.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /**
     * Taps a row's scan button; the screen is made again, as when the device is turned while the
     * scanner is in front, and the new screen gets the code read.
     */
    public static <T extends Activity> T scanAcrossRecreation(ActivityController<T> screen, View scanButton, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scanButton);
        // recreate destroys the activity and builds a new one from its saved state. The voucher
        // picked before the tap must survive in that state, because only the new instance gets the
        // result.
        T again = screen.recreate().get();
        // The result is delivered straight to the new instance with request code 1000, not through
        // the record of the old instance's started activities.
        shadowOf(again).callOnActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return again;
    }

    /** Shows the section, another in its place, then the same fragment again, as the side menu keeps it: its rows show. */
    public static void pickedAgainListsItsRows(Fragment section) {
        FragmentActivity host = start(FragmentActivity.class, null);
        // The same fragment instance is shown, replaced by a plain Fragment, then shown again. Its
        // view is destroyed and made anew while the instance itself is kept.
        for (Fragment shown : List.of(section, new Fragment(), section)) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, shown).commitNow();
            // The poll only waits for the section's list to appear. For the plain Fragment the
            // condition is true at once.
            waitFor(() -> shown != section || shown.getView().findViewById(R.id.view_swipe_refresh_recycler_view_list) != null);
        }
        RecyclerView list = section.getView().findViewById(R.id.view_swipe_refresh_recycler_view_list);
        assertTrue(texts(list, R.id.category_list_item_title).size() > 1);
    }

    /** An empty frame on a started screen, where a section's views inflate. */
    public static FrameLayout frame() {
        FragmentActivity host = start(FragmentActivity.class, null);
        // The frame's context is the host activity. viewsClearedAndShownAgainListTheRebuiltRows
        // relies on this when it casts getContext back to FragmentActivity.
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        return frame;
    }

    /**
     * Clears a section's views from their frame and shows them again while the cache holds only
     * the category with this id; returns the texts of the rows then shown.
     */
    public static List<String> shownAgainWithOnly(String categoryId, FrameLayout frame, Runnable clear, Runnable show, int id) {
        // Clearing first empties the frame, so the list found below is the one that show builds.
        clear.run();
        TestScreens.withOnly(CacheManager.getInstance().getCardVoucherCategories(), category -> category.getId().equals(categoryId), show);
        // The rows are read after withOnly returns, so they are the ones show built from the
        // narrowed categories.
        return texts(frame.findViewById(R.id.view_swipe_refresh_recycler_view_list), id);
    }

    /** The root view of the redeem answer's dialog, or null while none is shown. */
    public static View answer(FragmentActivity activity) {
        // The dialog is found by its tag. A dialog fragment whose dialog is not built yet also
        // counts as none, and the decor view is returned so that showsText can search the whole
        // window.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("handleRedemptionResultDialog");
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps a row's share button and returns what is handed to the chooser. */
    public static Intent share(Activity activity, View shareButton) {
        // a FileProvider keeps the roots of the first test's files folder; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        click(shareButton);
        // The helper polls instead of reading right after the tap, so a start that comes later is
        // still caught.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and that inner intent is what is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Collects the titles of cached vouchers in this category, in cache order. The list screen
     * must show exactly these.
     */
    private static List<String> titlesOfCategory(String categoryId) {
        List<String> titles = new ArrayList<>();
        for (VoucherDetails voucher : CacheManager.getInstance().getVouchers())
            if (voucher.getCardVoucherCategoryId().equals(categoryId)) titles.add(voucher.getTitle());
        return titles;
    }

    @Test
    public void categoriesWithCountsOpenTheirVouchers() {
        FragmentActivity host = start(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VouchersFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // The list fills only after the categories load, so the test polls until the adapter has
        // items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        List<String> expected = new ArrayList<>();
        for (PointCardSummary category : CacheManager.getInstance().getCardVoucherCategories())
            if (Integer.parseInt(category.getVouchers()) > 0) expected.add(category.getTitle() + " (" + category.getVouchers() + ")");
        // At least two rows are required so that the tap below hits a row other than the first.
        assertTrue(expected.size() > 1);
        assertEquals(expected, texts(list, R.id.category_list_item_title));

        // This taps the second shown row. The position extra indexes the full cached list, which
        // can differ from the row index once empty categories are skipped. So the category is
        // looked up by that extra and only checked against the row's text.
        click(list.getChildAt(1));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(VouchersActivity.class.getName(), opened.getComponent().getClassName());
        PointCardSummary category = CacheManager.getInstance().getCardVoucherCategories().get(opened.getIntExtra("position", -1));
        // startsWith is used because the row adds the count after the title.
        assertTrue(expected.get(1).startsWith(category.getTitle()));

        VouchersActivity vouchers = start(VouchersActivity.class, opened);
        List<String> titles = texts((RecyclerView) vouchers.findViewById(R.id.view_swipe_refresh_recycler_view_list), R.id.view_vouchers_list_item_title);
        assertEquals(titlesOfCategory(category.getId()), titles);
        // The count shown in the category row must equal the number of voucher rows. This also
        // needs every row to fit on screen, since texts reads only laid-out rows.
        assertEquals(Integer.parseInt(category.getVouchers()), titles.size());
    }

    /** The vouchers of the first category, as VouchersCategoryView opens them. */
    private static VouchersActivity firstCategory() {
        // Categories, then vouchers, are loaded into the cache, and each load is waited on until
        // it holds at least one entry. Only then does the screen open, with position 0 picking the
        // first cached category.
        CacheManager.getInstance().loadCardVoucherCategories(RuntimeEnvironment.getApplication());
        waitFor(() -> CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size() > 0);
        CacheManager.getInstance().loadVouchers(RuntimeEnvironment.getApplication());
        waitFor(() -> CacheManager.getInstance().getVouchers() != null && CacheManager.getInstance().getVouchers().size() > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersActivity.class).putExtra("position", 0);
        return start(VouchersActivity.class, intent);
    }

    /** The first row's amount text, or null while it is hidden. */
    private static String firstAmount(RecyclerView list) {
        TestScreens.layOut(list);
        TextView amount = list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_amount);
        return amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : null;
    }

    @Test
    public void scannedCodeRedeemsTheVoucherUntilItIsUsedUp() {
        VouchersActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // Every non-digit is stripped from the amount text, so "x 3" gives 3. That number is how
        // many redemptions the loop makes.
        int left = Integer.parseInt(firstAmount(list).replaceAll("\\D", ""));

        // the stand-in counts each redemption: the list loaded again shows one voucher less, none
        // left hides the amount; then it refuses the used-up voucher
        for (int i = left - 1; i >= 0; i--) {
            // After each scan, the amount should read i formatted into the amount string, and at i
            // = 0 it should be hidden, so firstAmount gives null. With left = 3 the loop expects
            // 2, then 1, then a hidden amount.
            String amount = i > 0 ? activity.getString(R.string.str_voucher_amount, String.valueOf(i)) : null;
            scan(activity, list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_scan), "HV-VOUCHER-CAFE-1");
            // Objects.equals lets the null expected in the last round be compared without a null
            // pointer.
            waitFor(() -> Objects.equals(firstAmount(list), amount));
        }
        // No answer dialog may appear while the redemptions succeed.
        assertEquals(null, answer(activity));
        // Scanning the same code once more, with nothing left, must bring the dialog with the
        // used-up error text.
        scan(activity, list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_scan), "HV-VOUCHER-CAFE-1");
        waitFor(() -> answer(activity) != null);
        assertTrue(showsText(answer(activity), activity.getString(R.string.strRedeemVoucherCodeErrorMessage)));
    }

    @Test
    public void wrongCodeShowsTheErrorTextOfTheServersCode() {
        VouchersActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);

        // The first row is scanned with a code other than its own. The dialog must show the text
        // that getRedeemErrorMessage gives for "-60009".
        scan(activity, list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_scan), "HV-VOUCHER-BOOK-2");
        waitFor(() -> answer(activity) != null);
        assertTrue(showsText(answer(activity), activity.getString(R.string.strRedeemVoucherCodeErrorMessageWrongEmployeeId)));
    }

    @Test
    public void shareSendsTheVoucher() {
        VouchersActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // Only the inner send intent is checked: its subject must match exactly, and the stream
        // must merely be present.
        Intent shared = share(activity, list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_share_button));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Voucher: 10 % at Café Kaffeebohne", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void routeMapShowsTheVoucherAndTheWayFromTheDevice() {
        VouchersActivity activity = firstCategory();
        // Fine location is granted so that the map can take the simulated fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        click(list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_route_button));
        // Under Robolectric the route tap only records the started intent, so the map screen is
        // started here from that intent.
        VouchersMapActivity map = start(VouchersMapActivity.class, shadowOf(activity).getNextStartedActivity());
        waitFor(() -> map.findViewById(R.id.popup_station_title) != null);
        assertEquals("10 % at Café Kaffeebohne", ((TextView) map.findViewById(R.id.popup_station_title)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        // The simulated fix reaches the location manager's listeners. The test then polls the
        // map's private directionsPolyline field by reflection until the route is set.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(() -> ReflectionHelpers.getField(map, "directionsPolyline") != null);
    }

    @Test
    public void vouchersOfOnePartnerCategory() {
        // This opens the vouchers for category id "2" directly, without going through the category
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersWithCategoryIDActivity.class).putExtra("categoryID", "2");
        VouchersWithCategoryIDActivity activity = start(VouchersWithCategoryIDActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Free tote bag"), texts(list, R.id.view_vouchers_list_item_title));
    }

    @Test
    public void aScanAnsweredAfterTheScreenWasRecreatedRedeemsThePickedVoucher() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersWithCategoryIDActivity.class).putExtra("categoryID", "2");
        // The controller is kept, not just the activity, because scanAcrossRecreation needs it to
        // recreate the screen.
        ActivityController<VouchersWithCategoryIDActivity> screen = started(VouchersWithCategoryIDActivity.class, intent);
        RecyclerView list = screen.get().findViewById(R.id.view_swipe_refresh_recycler_view_list);
        waitFor(() -> list.getAdapter() != null);
        // the stand-in answers that the code is another partner's: the tote bag was asked for
        VouchersWithCategoryIDActivity again = scanAcrossRecreation(screen, list.getChildAt(0).findViewById(R.id.view_vouchers_list_item_scan), "HV-VOUCHER-CAFE-1");
        // The answer is read from the new activity, since the old one has been destroyed.
        waitFor(() -> answer(again) != null);
        assertTrue(showsText(answer(again), again.getString(R.string.strRedeemVoucherCodeErrorMessageWrongEmployeeId)));
    }

    @Test
    public void viewsClearedAndShownAgainListTheRebuiltRows() {
        // This call only serves to fill the cache. The VouchersActivity it starts goes unused here
        // and is stopped after the test.
        firstCategory();
        FrameLayout frame = frame();
        FragmentActivity host = (FragmentActivity) frame.getContext();
        // The view classes are used on their own, inflating into the plain frame without their
        // fragment.
        VouchersCategoryView categories = new VouchersCategoryView(host, frame);
        // With only category "3" cached, the rebuilt category view shows a single row with its
        // title and count.
        assertEquals(List.of("Culture (1)"), shownAgainWithOnly("3", frame, categories::clearViews, () -> categories.showViews(host, frame), R.id.category_list_item_title));

        // The category rows are cleared before the vouchers list goes into the same frame, so the
        // frame holds only the vouchers list when its rows are read.
        categories.clearViews();
        VouchersListView vouchers = new VouchersListView(host, frame);
        assertEquals(List.of("Albertina: 2 for 1"), shownAgainWithOnly("3", frame, vouchers::clearContainer, () -> vouchers.refreshView(host, frame), R.id.view_vouchers_list_item_title));
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() {
        // Settings were loaded in the @Before method. RecommendationFragmentTest loads them itself
        // before calling this same helper.
        TestScreens.failedLoadClosesTheLoadingDialog(CacheManager.getInstance().getCardVoucherCategories(), new VouchersFragment());
    }

    @Test
    public void aSectionPickedAgainListsItsCategories() {
        pickedAgainListsItsRows(new VouchersFragment());
    }

    @Test
    public void redeemErrorCodesShareTheirTexts() {
        FragmentActivity activity = start(FragmentActivity.class, null);
        // The helper is built on a started activity so that it can resolve the string resources it
        // returns.
        VoucherRedeemHelper helper = new VoucherRedeemHelper(activity);
        // These lines pin the mapping: "0" comes back unchanged, and four negative codes each give
        // their own string. The assertion for "-60006" expects an empty string.
        assertEquals("0", helper.getRedeemErrorMessage("0"));
        assertEquals(activity.getString(R.string.string_error_no_service), helper.getRedeemErrorMessage("-60000"));
        assertEquals(activity.getString(R.string.strRedeemVoucherCodeErrorMessage), helper.getRedeemErrorMessage("-60005"));
        assertEquals(activity.getString(R.string.strRedeemVoucherCodeErrorMessageWrongEmployeeId), helper.getRedeemErrorMessage("-60009"));
        assertEquals(activity.getString(R.string.strRedeemVoucherCodeErrorMessageCodeNotWithinHappyHour), helper.getRedeemErrorMessage("-60011"));
        assertEquals("", helper.getRedeemErrorMessage("-60006"));
    }
}
