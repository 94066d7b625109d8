package at.evterel.hotelvienna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.ui.dialog.LoadingDialogFragment;

import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.contact.ContactFormFragment;
import at.evterel.hotelvienna.views.facility.HotelFacilityFragment;
import at.evterel.hotelvienna.views.gallery.GalleryFragment;
import at.evterel.hotelvienna.views.info.InfoFragment;
import at.evterel.hotelvienna.views.location.LocationFragment;
import at.evterel.hotelvienna.views.menu.MenuFragment;
import at.evterel.hotelvienna.views.messaging.MessageFragment;
import at.evterel.hotelvienna.views.nearby.NearbyFragment;
import at.evterel.hotelvienna.views.news.NewsListFragment;
import at.evterel.hotelvienna.views.parking.ParkingListFragment;
import at.evterel.hotelvienna.views.pointscard.PointCardsFragment;
import at.evterel.hotelvienna.views.recommendation.RecommendationFragment;
import at.evterel.hotelvienna.views.vouchers.VouchersFragment;

import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** MainActivity against the backend stand-in: the startup chain, the side menu, the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final Map<String, Class<?>> SECTIONS = Map.ofEntries(
            Map.entry("news", NewsListFragment.class), Map.entry("location", LocationFragment.class),
            Map.entry("parking", ParkingListFragment.class), Map.entry("galleries", GalleryFragment.class),
            Map.entry("hotel_amenities", HotelFacilityFragment.class), Map.entry("point_cards", PointCardsFragment.class),
            Map.entry("vouchers", VouchersFragment.class), Map.entry("pois", NearbyFragment.class),
            Map.entry("hotel_recommendations", RecommendationFragment.class), Map.entry("meals", MenuFragment.class),
            Map.entry("beverages", MessageFragment.class), Map.entry("contact_form", ContactFormFragment.class),
            Map.entry("info", InfoFragment.class));

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the device's id, which Robolectric leaves empty
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "main-test-device");
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_content_frame);
    }

    @Test
    public void startsWithTheFirstSectionAndTheMenuOpensEachSection() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        ProgressBar progress = activity.findViewById(R.id.view_reside_menu_splash_progressbar);
        TestScreens.waitFor(() -> progress.getProgress() == 100 && shown(activity) != null);
        assertTrue(shown(activity) instanceof NewsListFragment);
        assertEquals(activity.getString(R.string.str_news), activity.toolbar.getSubTitleTextView().getText().toString());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            assertFalse("loading dialog closed", fragment instanceof LoadingDialogFragment);

        ViewGroup menu = activity.findViewById(R.id.view_reside_menu_menu_layout);
        assertEquals(SECTIONS.size(), menu.getChildCount());
        for (int i = 1; i < menu.getChildCount(); i++) {
            Class<?> section = SECTIONS.get(CacheManager.getInstance().getHotelConfig().getMenus().get(i).section);
            TestScreens.tap(menu.getChildAt(i));
            TestScreens.waitFor(() -> section.isInstance(shown(activity)) && shown(activity).isResumed());
        }
    }

    @Test
    public void aConfigErrorShowsItsText() {
        String service = AppConstants.AS;
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        AppConstants.AS = "unknown-service";
        try {
            controller.start();
            CacheManager.getInstance().loadHotelConfig(activity);
            TestScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.str_error_unknown), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConstants.AS = service;
        }
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsEndsTheProcess() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.str_click_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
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
            fail("no System.exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
