/*
 * Drives MainActivity under Robolectric against the backend server that setUp starts through
 * TestScreens.loadSettings. Each test builds the activity through an ActivityController held in a
 * field, so that tearDown can take it down afterwards. TestScreens.waitFor and tap step the main
 * looper until the expected fragment, dialog or toast shows. The tests cover startup and the side
 * menu, a booking's result, a configuration error, an empty menu config, and the double back press
 * that ends the process. Static state such as AppConstants.AS is swapped only inside try/finally,
 * because it outlives the test.
 */
package at.evterel.hotelvienna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.dialog.LoadingDialogFragment;
import app.util.DeviceUtils;

import at.evterel.hotelvienna.json.AppConfig;
import at.evterel.hotelvienna.model2.MenuEntry;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.contact.ContactFormFragment;
import at.evterel.hotelvienna.views.facility.HotelFacilityFragment;
import at.evterel.hotelvienna.views.gallery.GalleryFragment;
import at.evterel.hotelvienna.views.info.InfoFragment;
import at.evterel.hotelvienna.views.location.LocationFragment;
import at.evterel.hotelvienna.views.menu.MenuFragment;
import at.evterel.hotelvienna.views.messaging.BeveragesFragment;
import at.evterel.hotelvienna.views.nearby.NearbyFragment;
import at.evterel.hotelvienna.views.news.NewsListFragment;
import at.evterel.hotelvienna.views.parking.ParkingListFragment;
import at.evterel.hotelvienna.views.parking.ParkingMapActivity;
import at.evterel.hotelvienna.views.pointscard.PointCardsFragment;
import at.evterel.hotelvienna.views.recommendation.RecommendationFragment;
import at.evterel.hotelvienna.views.vouchers.VouchersFragment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity against the backend stand-in: the startup chain, the side menu and its sections, the booking's result, the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Maps each menu entry's section key from the hotel config to the fragment class its tap must
     * show; its size must equal the side menu's row count, so a section added to the config needs
     * an entry here.
     */
    private static final Map<String, Class<?>> SECTIONS = Map.ofEntries(
            Map.entry("news", NewsListFragment.class), Map.entry("location", LocationFragment.class),
            Map.entry("parking", ParkingListFragment.class), Map.entry("galleries", GalleryFragment.class),
            Map.entry("hotel_amenities", HotelFacilityFragment.class), Map.entry("point_cards", PointCardsFragment.class),
            Map.entry("vouchers", VouchersFragment.class), Map.entry("pois", NearbyFragment.class),
            Map.entry("hotel_recommendations", RecommendationFragment.class), Map.entry("meals", MenuFragment.class),
            Map.entry("beverages", BeveragesFragment.class), Map.entry("contact_form", ContactFormFragment.class),
            Map.entry("info", InfoFragment.class));

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Null when a test never builds the activity, as in the empty-menu test.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        TestScreens.loadSettings();
        // a fresh app: no click yet (Robolectric restarts its clock for each test, this field stays)
        ReflectionHelpers.setStaticField(DeviceUtils.class, "lastClickTime", 0L);
    }

    /**
     * The fragment currently in the side menu's content frame; StartApp uses this as well.
     */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_content_frame);
    }

    @Test
    public void startsWithTheFirstSectionAndTheMenuOpensEachSection() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        ProgressBar progress = activity.findViewById(R.id.view_reside_menu_splash_progressbar);
        // Startup counts as done once the splash progress bar reaches 100 and a section fragment
        // sits in the frame.
        TestScreens.waitFor(() -> progress.getProgress() == 100 && shown(activity) != null);
        assertTrue(shown(activity) instanceof NewsListFragment);
        assertEquals(activity.getString(R.string.str_news), activity.toolbar.getSubTitleTextView().getText().toString());
        // The startup chain must have closed its loading dialog by now.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            assertFalse("loading dialog closed", fragment instanceof LoadingDialogFragment);

        ViewGroup menu = activity.findViewById(R.id.view_reside_menu_menu_layout);
        List<String> keys = new ArrayList<>();
        // Keys in config order, so key i belongs to child i of the menu layout.
        for (MenuEntry entry : CacheManager.getInstance().getHotelConfig().getMenus())
            keys.add(entry.section);
        assertEquals(SECTIONS.size(), menu.getChildCount());
        // Starts at 1 because child 0, the first section, is already shown; each tap must show its
        // section's fragment and resume it.
        for (int i = 1; i < menu.getChildCount(); i++) {
            Class<?> section = SECTIONS.get(keys.get(i));
            TestScreens.tap(menu.getChildAt(i));
            TestScreens.waitFor(() -> section.isInstance(shown(activity)) && shown(activity).isResumed());
        }

        // the quick button shows on subpages only, and acts on the section: parking's full map
        View quick = activity.toolbar.getRightToolsView().getChildAt(0);
        // On the first section the quick button is hidden.
        assertEquals(View.GONE, quick.getVisibility());
        TestScreens.tap(menu.getChildAt(keys.indexOf("parking")));
        TestScreens.waitFor(() -> shown(activity) instanceof ParkingListFragment && shown(activity).isResumed());
        assertEquals(View.VISIBLE, quick.getVisibility());
        TestScreens.tap(quick);
        // On the parking section, tapping the quick button starts ParkingMapActivity with showAll
        // set to true.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkingMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("showAll", false));
    }

    @Test
    public void aBookingsResultShowsTheSuccessDialog() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        TestScreens.tap(activity.findViewById(R.id.view_booking_shimmer));
        // The booking screen is started for a result, and MainActivity must get back the request
        // code it used.
        ShadowActivity.IntentForResult booking = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3689, booking.requestCode);
        // RESULT_OK with no data must bring up the dialog tagged successfulDialog, and its OK
        // button must remove it.
        shadowOf(activity).receiveResult(booking.intent, Activity.RESULT_OK, null);
        TestScreens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("successfulDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("successfulDialog");
        TestScreens.tap(dialog.getDialog().findViewById(R.id.view_booking_successful_ok_btn));
        TestScreens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("successfulDialog") == null);
    }

    @Test
    public void aConfigErrorShowsItsText() {
        String service = AppConstants.AS;
        // Only created, so that the service id can be swapped before start.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // A service id the server does not know makes the config request fail.
        AppConstants.AS = "unknown-service";
        try {
            controller.start();
            // Loads the config explicitly, so the error comes from a request made with the unknown
            // id.
            CacheManager.getInstance().loadHotelConfig(activity);
            TestScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
            // The toast's text is searched for in its view tree, because ToastHelper puts it in a
            // view of its own.
            assertTrue(TestScreens.showsText(ShadowToast.getLatestToast().getView(), activity.getString(R.string.str_error_unknown)));
        } finally {
            // Restored even on failure, since AppConstants.AS is static and later tests need the
            // real id.
            AppConstants.AS = service;
        }
    }

    @Test
    public void aConfigWithAnEmptyMenuListsNoSection() throws Exception {
        // Parses a config whose menu object is empty, without any activity: getMenus must return
        // an empty list rather than fail.
        assertTrue(new AppConfig(new JSONObject("{\"error\": \"0\", \"menu\": {}}")).getMenus().isEmpty());
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsEndsTheProcess() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        activity.onBackPressed();
        // The first press only shows the exit hint and leaves the activity running.
        assertEquals(activity.getString(R.string.str_click_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException that carries the status, so the test JVM
        // survives; checkPermission is left open so other checks, including putting the previous
        // manager back, still pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            // Reached only if the second press returns without calling System.exit.
            fail("no System.exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the second press must also have finished the activity and killed its
        // process, which ShadowProcess records.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
