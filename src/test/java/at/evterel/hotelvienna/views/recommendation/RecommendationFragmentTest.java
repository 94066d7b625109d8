/*
 * Checks the recommendations section through helpers shared with the nearby-section tests. A
 * category row opens its item list, and an item opens a map with its text and a point-cards link.
 * A category with no items is left out of the rows, and a failed load closes the loading dialog.
 */
package at.evterel.hotelvienna.views.recommendation;

import static at.evterel.hotelvienna.TestScreens.failedLoadClosesTheLoadingDialog;
import static at.evterel.hotelvienna.TestScreens.loadSettings;
import static at.evterel.hotelvienna.views.nearby.NearbyFragmentTest.assertPlaceMap;
import static at.evterel.hotelvienna.views.nearby.NearbyFragmentTest.click;
import static at.evterel.hotelvienna.views.nearby.NearbyFragmentTest.openPlace;
import static at.evterel.hotelvienna.views.nearby.NearbyFragmentTest.showSection;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.nearby.NearbyFragmentTest;
import at.evterel.hotelvienna.views.pointscard.PointCardsWithCategoryIDActivity;
import at.evterel.hotelvienna.views.recommendation.recommendationcategories.RecommendationsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hotel_recommendations section against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationFragmentTest {

    @After
    public void stopScreens() {
        // The screens here are opened through NearbyFragmentTest's helpers, so its teardown is
        // what stops them after each test.
        new NearbyFragmentTest().stopScreens();
    }

    @Test
    public void categoryListsItsItemsAndTheItemMapLinksToItsPointCards() throws Exception {
        Activity map = openPlace(new RecommendationFragment(), "Restaurants (2)", 2, RecommendationsActivity.class, "Seitenblick bookshop", RecommendationMapActivity.class);
        assertPlaceMap(map, "Seitenblick bookshop", "Vienna guides and novels.");
        // click returns a value read from the launch of the point-cards screen, and for this item
        // it must be "2".
        assertEquals("2", click(map, R.id.view_item_map_tips_icon_pointcard_zone, PointCardsWithCategoryIDActivity.class));
    }

    @Test
    public void aCategoryWithoutItemsIsSkippedAndTheRowsOpenTheirOwnCategory() throws Exception {
        showSection(new RecommendationFragment());
        // A category with zero items goes in at the front of the cached list, after showSection
        // has shown the section. The same openPlace call as in the first test must still reach
        // Restaurants and its item, so the empty row has to be skipped and each row must open its
        // own category.
        CacheManager.getInstance().getRecommendationCategories().add(0, new ItemCategory(new JSONObject("{\"id\":\"9\",\"title\":\"Empty\",\"items\":\"0\"}")));
        try {
            openPlace(new RecommendationFragment(), "Restaurants (2)", 2, RecommendationsActivity.class, "Seitenblick bookshop", RecommendationMapActivity.class);
        } finally {
            // The finally removes the inserted category even when the check fails, because later
            // tests read the same cached list.
            CacheManager.getInstance().getRecommendationCategories().remove(0);
        }
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() throws Exception {
        loadSettings();
        // The shared helper gets the cached category list and a fresh fragment that shows it.
        failedLoadClosesTheLoadingDialog(CacheManager.getInstance().getRecommendationCategories(), new RecommendationFragment());
    }
}
