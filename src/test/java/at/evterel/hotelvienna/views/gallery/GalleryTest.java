/*
 * Drives the galleries section under Robolectric. GalleryFragment lists the galleries cached in
 * CacheManager, a row opens GalleryActivity with a grid of three images per row, and a grid cell
 * opens GalleryDetailsActivity on the tapped image. The gallery index and image position travel as
 * the "currentGallery" and "position" intent extras, and the tests check them at each hop. The
 * other cases narrow the cached list with withOnly to check the single-gallery grid and rebuilt
 * views, and they also check a failed load.
 */
package at.evterel.hotelvienna.views.gallery;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.gallery.galleries.GalleriesListView;
import at.evterel.hotelvienna.views.gallery.galleries.GalleryActivity;
import at.evterel.hotelvienna.views.gallery.list.GalleryListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The galleries section against the stand-in server: galleries, a gallery's grid, an image in the pager. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void aGalleryOpensItsGridAndAnImageInThePager() throws Exception {
        loadSettings();
        FragmentActivity host = host(new GalleryFragment());
        // waitForRows returns only when the list has rows, so the gallery cache is filled before
        // getGalleries is read.
        ListView galleries = waitForRows(host, R.id.view_galleries_listView);
        List<Slide> offers = CacheManager.getInstance().getGalleries();
        assertEquals(offers.size(), galleries.getAdapter().getCount());
        // Row 1 is used throughout, so at least two galleries must exist. The same index reappears
        // later as the "currentGallery" extra.
        View row = galleries.getAdapter().getView(1, null, galleries);
        assertTrue(showsText(row, offers.get(1).getTitle()));
        assertTrue(showsText(row, offers.get(1).getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_galleries_listView_item_image_1).getVisibility());

        // Robolectric records started activities instead of launching them, so the test reads the
        // intent from the shadow and builds GalleryActivity from it by hand.
        galleries.performItemClick(row, 1, 1);
        Intent grid = shadowOf(host).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), grid.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, grid).setup().get();
        ListView rows = gallery.findViewById(R.id.view_galleries_listView);
        int images = new JSONObject(offers.get(1).getImages()).length();
        assertTrue(images > 1);
        // The grid holds three images per row, and the row count is rounded up. For example, 7
        // images give (7 + 2) / 3 = 3 rows and 6 images give 2 rows.
        assertEquals((images + 2) / 3, rows.getAdapter().getCount());

        // image_2 is the second cell of row 0, so the tap must ask for position 1 (counted from
        // zero) in gallery 1.
        tap(rows.getAdapter().getView(0, null, rows).findViewById(R.id.view_gallery_listView_item_type_1_image_2));
        Intent details = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, details.getIntExtra("currentGallery", -1));
        assertEquals(1, details.getIntExtra("position", -1));
        ActivityController<GalleryDetailsActivity> screen = Robolectric.buildActivity(GalleryDetailsActivity.class, details).setup();
        GalleryDetailsActivity pager = screen.get();
        ViewPager pages = pager.findViewById(R.id.view_gallery_details_pager);
        assertEquals(images, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The subtitle counts from one, so position 1 reads as image 2 of the total image count.
        assertEquals(pager.getString(R.string.str_image) + " 2 " + pager.getString(R.string.str_of) + " " + images, pager.toolbar.getSubTitleTextView().getText().toString());

        // the slideshow moves on by itself
        waitFor(() -> pages.getCurrentItem() == 2);
        // paused, it stays on its page; resumed, it moves on again
        screen.pause();
        long paused = System.currentTimeMillis();
        // Waits over 8.5 seconds of wall-clock time while the screen is paused. The page must
        // still be 2 afterwards, which shows the paused pager did not advance in that span.
        waitFor(() -> System.currentTimeMillis() - paused > 8500);
        assertEquals(2, pages.getCurrentItem());
        screen.resume();
        // After resuming, the next page is 3 modulo the image count, so with exactly three images
        // the pager wraps around to page 0.
        waitFor(() -> pages.getCurrentItem() == 3 % images);
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void aSingleGalleryIsShownAsItsGrid() throws Exception {
        loadSettings();
        waitForRows(host(new GalleryFragment()), R.id.view_galleries_listView);
        // Only the first gallery is kept while the lambda runs. The fragment then shows that
        // gallery's grid itself, so tapping image_3 in row 0 opens GalleryDetailsActivity at
        // position 2 of gallery 0 without going through GalleryActivity.
        withOnly(CacheManager.getInstance().getGalleries(), offer -> offer == CacheManager.getInstance().getGalleries().get(0), () -> {
            FragmentActivity host = host(new GalleryFragment());
            ListView rows = host.findViewById(R.id.view_galleries_listView);
            tap(rows.getAdapter().getView(0, null, rows).findViewById(R.id.view_gallery_listView_item_type_1_image_3));
            Intent details = shadowOf(host).getNextStartedActivity();
            assertEquals(GalleryDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(0, details.getIntExtra("currentGallery", -1));
            assertEquals(2, details.getIntExtra("position", -1));
        });
    }

    @Test
    public void aClearedOrReturnedToGalleryListShowsTheCachedGalleries() throws Exception {
        loadSettings();
        GalleryFragment section = new GalleryFragment();
        FragmentActivity host = host(section);
        waitForRows(host, R.id.view_galleries_listView);
        List<Slide> offers = CacheManager.getInstance().getGalleries();
        Slide first = offers.get(0);
        // Two separate containers let the list views be built outside the fragment, so clearing
        // and refreshing them leaves the fragment's own view alone.
        View overview = container(host), grid = container(host);
        GalleriesListView galleries = new GalleriesListView(host, overview);
        GalleryListView images = new GalleryListView(host, grid);
        // Every gallery except the first is kept. The overview list and the grid list must each
        // show exactly one row after clear and refresh.
        withOnly(offers, offer -> offer != first, () -> {
            galleries.clearContainer();
            galleries.refresh(host, overview);
            assertEquals(1, ((ListView) overview.findViewById(R.id.view_galleries_listView)).getAdapter().getCount());
            images.clear();
            images.refresh(host, grid);
            assertEquals(1, ((ListView) grid.findViewById(R.id.view_galleries_listView)).getAdapter().getCount());
        });

        // another section and back: the kept section shows its galleries in its new view
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).commitNow();
        // Putting the same fragment instance back gives it a new view, and that view must list
        // every cached gallery.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, section).commitNow();
        assertEquals(offers.size(), ((ListView) section.getView().findViewById(R.id.view_galleries_listView)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadSaysWhyAndClosesTheLoadingDialog() throws Exception {
        loadSettings();
        // The list is loaded first so that the gallery cache is filled before it is passed to
        // failedLoadClosesTheLoadingDialog.
        waitForRows(host(new GalleryFragment()), R.id.view_galleries_listView);
        failedLoadClosesTheLoadingDialog(CacheManager.getInstance().getGalleries(), new GalleryFragment());
    }
}
