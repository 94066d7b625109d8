/*
 * Tests for NearbyFragment, plus public helpers that other section tests reuse. showSection grants
 * the location permission and waits for the category rows; openPlace walks from categories to a
 * places list to a map by clicking rows and starting each recorded Intent; assertPlaceMap and
 * click check the map's marker window and its voucher and point card buttons. Screens are started
 * through VouchersTest.start, so the @After stopScreens can stop them all with stopStarted. The
 * tests expect the server's fixed data: three categories and the place names and categoryIDs
 * asserted below.
 */
package at.evterel.hotelvienna.views.nearby;

import static at.evterel.hotelvienna.TestScreens.loadSettings;
import static at.evterel.hotelvienna.TestScreens.waitFor;
import static at.evterel.hotelvienna.TestScreens.waitForRows;
import static at.evterel.hotelvienna.TestScreens.withOnly;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.start;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.stopStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.nearby.nearbycategory.NearbyActivity;
import at.evterel.hotelvienna.views.pointscard.PointCardsWithCategoryIDActivity;
import at.evterel.hotelvienna.views.vouchers.VouchersWithCategoryIDActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pois section against the server stand-in: categories, a category's places, a place's map. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    /** Stops the screens a test started, so that they leave the event bus. */
    @After
    public void stopScreens() {
        // JUnit runs this after every test, failed ones included, so screens of one test are not
        // left on the bus for the next.
        stopStarted();
    }

    /** Shows the section's fragment as the app does and waits for its list. */
    public static ListView showSection(Fragment section) throws Exception {
        loadSettings();
        // The permission is granted application-wide before hosting, so the fragment's location
        // check passes when it loads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return waitForRows(hostSection(section), R.id.view_swipe_refresh_list_view_list);
    }

    /** Hosts the section's fragment in a screen that stopScreens stops. */
    public static FragmentActivity hostSection(Fragment section) {
        // start records the screen for stopStarted; a screen built with Robolectric directly would
        // not be stopped after the test.
        FragmentActivity host = start(FragmentActivity.class, null);
        // commitNow attaches the fragment synchronously, so its view exists when waitForRows
        // starts looking.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();
        return host;
    }

    /** Clicks a row and starts the screen it asked for. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from, ListView list, int row, Class<?> expected) {
        // With a null view the item listener gets only the position and id, both set to row.
        list.performItemClick(null, row, row);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checking the component before starting gives a clear failure when a row opens the wrong
        // screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The unchecked cast assumes expected is an Activity class; the assertion above has
        // already matched the Intent's class name to it.
        return start((Class<? extends Activity>) expected, next);
    }

    /**
     * Checks the section's three categories by the first, opens category row's list, checks its one
     * place and opens the place's map.
     */
    public static Activity openPlace(Fragment section, String first, int category, Class<?> list, String place, Class<?> map) throws Exception {
        ListView categories = showSection(section);
        // The category titles carry their place count in parentheses, for example "Sights (2)".
        assertEquals(3, categories.getCount());
        assertEquals(first, row(categories, 0, R.id.category_list_item_title));
        // section.getActivity() is the host whose shadow recorded the click's Intent.
        Activity places = open(section.getActivity(), categories, category, list);
        ListView rows = places.findViewById(R.id.view_swipe_refresh_list_view_list);
        assertEquals(1, rows.getCount());
        assertEquals(place, row(rows, 0, R.id.view_info_listview_item_Title));
        // The single place row is clicked to open its map, which becomes the result.
        return open(places, rows, 0, map);
    }

    /** Waits for the place's marker window and buttons, and checks its title and tips. */
    public static void assertPlaceMap(Activity map, String title, String tips) {
        // Both conditions are polled because the marker window and the tips zone can appear after
        // the screen is started.
        waitFor(() -> map.findViewById(R.id.view_item_map_tips_icon_zone).getVisibility() == View.VISIBLE
                && map.findViewById(R.id.popup_station_title) != null);
        assertEquals(title, ((TextView) map.findViewById(R.id.popup_station_title)).getText().toString());
        assertEquals(tips, ((TextView) map.findViewById(R.id.view_item_map_tips_tips_text)).getText().toString());
    }

    /** Clicks a button of the place's map and returns the "categoryID" of the screen it opens. */
    public static String click(Activity map, int button, Class<?> expected) {
        map.findViewById(button).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The caller compares this extra with the category the button should point to; it is null
        // when the extra is missing.
        return next.getStringExtra("categoryID");
    }

    /** The side menu picks the section again after another: the fragment makes a new view. */
    static ListView pickAgain(Fragment section) {
        // Removing and re-adding the same instance makes the fragment create its view again, as
        // the side menu does when switching back; the ListView returned is the new one.
        FragmentManager manager = section.getParentFragmentManager();
        manager.beginTransaction().remove(section).commitNow();
        manager.beginTransaction().add(android.R.id.content, section).commitNow();
        return section.getActivity().findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    public static String row(ListView list, int row, int id) {
        // getView with no convertView inflates a fresh row, so the text does not depend on which
        // rows are laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListsItsPlacesAndThePlaceMapLinksToItsCards() throws Exception {
        // Category row 2 opens a NearbyActivity holding only "Café Kaffeebohne".
        Activity map = openPlace(new NearbyFragment(), "Sights (2)", 2, NearbyActivity.class, "Café Kaffeebohne", NearbyMapActivity.class);
        assertPlaceMap(map, "Café Kaffeebohne", "Our partner café round the corner.");
        // Both buttons of this place's map point to category "1".
        assertEquals("1", click(map, R.id.view_item_map_tips_icon_voucher_zone, VouchersWithCategoryIDActivity.class));
        assertEquals("1", click(map, R.id.view_item_map_tips_icon_pointcard_zone, PointCardsWithCategoryIDActivity.class));
    }

    @Test
    public void placeWithoutCardsInItsCategoryShowsOnlyTheVoucherButton() throws Exception {
        // Albertina, in category row 1, has no point cards in its category, so only the voucher
        // button is shown, pointing to category "3".
        Activity map = openPlace(new NearbyFragment(), "Sights (2)", 1, NearbyActivity.class, "Albertina", NearbyMapActivity.class);
        assertPlaceMap(map, "Albertina", "Graphic arts and modern art.");
        assertEquals(View.GONE, map.findViewById(R.id.view_item_map_tips_icon_pointcard_zone).getVisibility());
        assertEquals("3", click(map, R.id.view_item_map_tips_icon_voucher_zone, VouchersWithCategoryIDActivity.class));
    }

    @Test
    public void withOneCategoryItsPlacesAreListedAndTheQuickButtonMapsThem() throws Exception {
        // The first show fills the cache before withOnly narrows it.
        showSection(new NearbyFragment());
        withOnly(CacheManager.getInstance().getPoiCategories(), category -> category.getId().equals("1"), () -> {
            try {
                NearbyFragment fragment = new NearbyFragment();
                // With only category "1" kept, the section lists that category's places directly:
                // two rows, the second being Schönbrunn Palace.
                ListView places = showSection(fragment);
                assertEquals(2, places.getCount());
                assertEquals("Schönbrunn Palace", row(places, 1, R.id.view_info_listview_item_Title));

                // openMap is the quick button; its Intent asks the map to show every place of the
                // category.
                fragment.openMap();
                Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
                assertTrue(intent.getBooleanExtra("showAllInCategory", false));
                NearbyMapActivity map = start(NearbyMapActivity.class, intent);
                // The logo URL for a place of the sights category must end with the sights logo
                // path.
                assertTrue(map.getLogoUrl("Schönbrunn Palace", 48.1845, 16.3122).endsWith("img/logo-sight.png"));
            } catch (Exception e) {
                // showSection throws checked exceptions that the block passed to withOnly cannot
                // throw, so they are wrapped to fail the test.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSectionPickedAgainListsWhatARefreshBroughtMeanwhile() throws Exception {
        NearbyFragment section = new NearbyFragment();
        showSection(section);
        // a refresh answered while another section was shown leaves out the museums
        withOnly(CacheManager.getInstance().getPoiCategories(), category -> !category.getId().equals("2"), () -> {
            // The same section instance picked again must show the narrowed cache: two categories,
            // with "Coffee houses (1)" second.
            ListView categories = pickAgain(section);
            assertEquals(2, categories.getCount());
            assertEquals("Coffee houses (1)", row(categories, 1, R.id.category_list_item_title));
        });
        withOnly(CacheManager.getInstance().getPoiCategories(), category -> category.getId().equals("1"), () -> {
            NearbyFragment sights = new NearbyFragment();
            // A new fragment with only category "1" lists its two places before the places
            // themselves are narrowed.
            waitForRows(hostSection(sights), R.id.view_swipe_refresh_list_view_list);
            // With Schönbrunn Palace removed from the cached places, picking the section again
            // must list one place instead of two.
            withOnly(CacheManager.getInstance().getPois(), poi -> !poi.getName().equals("Schönbrunn Palace"),
                    () -> assertEquals(1, pickAgain(sights).getCount()));
        });
    }

    @Test
    public void withTheCategoriesButNotThePlacesCachedTheSectionLoadsBoth() throws Exception {
        showSection(new NearbyFragment());
        // The first screen is stopped so that only the second host is on the event bus when the
        // places load.
        stopStarted();
        // Only the places are emptied; the categories stay cached, and the section must still come
        // up with all three categories.
        withOnly(CacheManager.getInstance().getPois(), poi -> false, () -> {
            ListView categories = waitForRows(hostSection(new NearbyFragment()), R.id.view_swipe_refresh_list_view_list);
            assertEquals(3, categories.getCount());
        });
    }
}
