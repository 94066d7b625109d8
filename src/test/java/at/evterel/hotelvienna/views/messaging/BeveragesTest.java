/*
 * Robolectric tests that host BeveragesFragment, wait for its category rows and then follow the
 * app's paths from there. Tapping a category without a PDF starts BeveragesActivity, whose rows
 * must match that category's cached beverages in cache order; tapping one with a PDF starts
 * BeveragePdfActivity, which must store the file it shows. Other tests narrow CacheManager's
 * shared lists with withOnly to reach the single-PDF-category case, the load finished while
 * backgrounded, and the clear-and-refresh methods of the views. Every test calls loadSettings
 * first, directly or through open, before any fragment is hosted.
 */
package at.evterel.hotelvienna.views.messaging;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.ShadowPdfRenderer;
import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.model.BeverageList;
import at.evterel.hotelvienna.model2.CategoryItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.beverages.beveragecategories.BeverageCategoryView;
import at.evterel.hotelvienna.views.beverages.beveragecategories.BeveragePdfActivity;
import at.evterel.hotelvienna.views.beverages.beveragecategories.BeveragesActivity;
import at.evterel.hotelvienna.views.meals.MealsPdfView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The beverages section against the stand-in server: categories, a category's beverages, a PDF list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class BeveragesTest {

    /** Shows the categories and taps the first whose PDF is (or is not) set. */
    private static Intent open(boolean withPdf) throws Exception {
        // Settings must be loaded before the fragment is hosted, because the hosted fragment fills
        // CacheManager's categories that the loop below reads.
        loadSettings();
        FragmentActivity host = host(new BeveragesFragment());
        ListView categories = waitForRows(host, R.id.view_swipe_refresh_list_view_list);
        int row = 0;
        while (CacheManager.getInstance().getBeverageCategories().get(((CategoryItem) categories.getAdapter().getItem(row)).index).getPdf().isEmpty() == withPdf) row++;
        // The click passes the adapter's own view for that row, with the row number as both
        // position and id, so the item listener sees a real row.
        categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
        // The click only records the Intent in the host's shadow; callers check its component and
        // launch it themselves.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aCategoryShowsItsBeverages() throws Exception {
        Intent opened = open(false);
        assertEquals(BeveragesActivity.class.getName(), opened.getComponent().getClassName());
        // The "position" extra indexes the cached category list; a missing extra gives -1, which
        // names no category.
        InvoiceItem category = CacheManager.getInstance().getBeverageCategories().get(opened.getIntExtra("position", -1));
        List<String> expected = new ArrayList<>();
        // Expected texts are built in cache order as "title price", the same format the rows are
        // read into below, so the equality check also checks order.
        for (BeverageItem beverage : CacheManager.getInstance().getBeverages())
            if (beverage.getBeverageCategoryId().equals(category.getId())) expected.add(beverage.getTitle() + " " + beverage.getPrice());
        // Without this check an empty category would pass with two empty lists.
        assertTrue(expected.size() > 0);

        // setup() runs the activity through resume so the RecyclerView has its adapter before it
        // is laid out.
        RecyclerView list = Robolectric.buildActivity(BeveragesActivity.class, opened).setup().get().findViewById(R.id.view_meals_recycler_view);
        layOut(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.view_beverages_list_item_title)).getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.view_beverages_list_item_price)).getText());
        // Only rows laid out as children are read, so every expected beverage must fit in the
        // laid-out list.
        assertEquals(expected, shown);

        // the first row, opened and closed again, reused for the open second row
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The second tap on the same holder closes it again, so the view at position 0 has been
        // through an open and a close before it is bound to position 1.
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        TextView open = reused(list, 0, 1).findViewById(R.id.view_beverages_list_item_description);
        assertEquals(View.VISIBLE, open.getVisibility());
        // Visibility alone would pass for a description of zero height; requiring at least one
        // line's height checks that it was measured open.
        assertTrue(open.getMeasuredHeight() >= open.getLineHeight());
    }

    @Test
    public void aPdfCategoryDownloadsItsListAndShowsIt() throws Exception {
        Intent opened = open(true);
        assertEquals(BeveragePdfActivity.class.getName(), opened.getComponent().getClassName());
        // The File is taken before the activity is built, so the exists check after waitForPdf
        // ties the stored file to this launch.
        File stored = removedCopy(CacheManager.getInstance().getBeverageCategories().get(opened.getIntExtra("position", -1)).getPdf());
        waitForPdf(Robolectric.buildActivity(BeveragePdfActivity.class, opened).setup().get());
        assertTrue(stored.exists());
    }

    @Test
    public void theCategoriesAreShownWhenTheUserReturnsFromLeavingThemWhileTheyLoaded() throws Exception {
        loadSettings();
        // The first hosting fills the cache, so withOnly has lists to narrow.
        waitForRows(host(new BeveragesFragment()), R.id.view_swipe_refresh_list_view_list);
        // A predicate that keeps nothing empties the cached beverages for the block, so the new
        // fragment has to load them again.
        withOnly(CacheManager.getInstance().getBeverages(), beverage -> false, () -> {
            ActivityController<FragmentActivity> controller = hosted(new BeveragesFragment());
            // the beverages arrive while the app is in the background
            leaveWhileLoading(controller, BeverageList.class);
            // Passing means the list shown after the return was filled from the load that finished
            // while the screen was away.
            waitForRows(controller.get(), R.id.view_swipe_refresh_list_view_list);
        });
    }

    @Test
    public void aSingleCategoryWithAPdfIsShownAsThePdfItself() throws Exception {
        loadSettings();
        waitForRows(host(new BeveragesFragment()), R.id.view_swipe_refresh_list_view_list);
        // Only categories with a PDF are kept; the test expects this to leave one, which get(0)
        // below reads.
        withOnly(CacheManager.getInstance().getBeverageCategories(), category -> !category.getPdf().isEmpty(), () -> {
            File stored = removedCopy(CacheManager.getInstance().getBeverageCategories().get(0).getPdf());
            // A fresh fragment reads the narrowed cache and so takes the single-category path.
            FragmentActivity shown = host(new BeveragesFragment());
            waitForPdf(shown);
            assertTrue(stored.exists());

            // cleared and refreshed, the view shows the stored PDF again
            View frame = container(shown);
            MealsPdfView pdf = new MealsPdfView(shown, frame);
            pdf.removeViews();
            // removeViews then refresh on the same frame must rebuild the PDFView; a null drawable
            // would mean nothing was rendered again.
            pdf.refresh(shown, frame);
            assertTrue(((PDFView) frame.findViewById(R.id.view_meals_pdf_pdf_view)).getDrawable() != null);
        });
    }

    @Test
    public void aClearedCategoryListShowsTheCachedCategoriesAgain() throws Exception {
        loadSettings();
        FragmentActivity host = host(new BeveragesFragment());
        waitForRows(host, R.id.view_swipe_refresh_list_view_list);
        List<InvoiceItem> categories = CacheManager.getInstance().getBeverageCategories();
        View frame = container(host);
        // The view is built on the full list, outside the block; only the clear and refresh run
        // while the cache is narrowed.
        BeverageCategoryView view = new BeverageCategoryView(host, frame);
        withOnly(categories, category -> !category.getPdf().isEmpty(), () -> {
            view.clearViews();
            view.refresh(host, frame);
            // categories.size() is read inside the block, so the adapter count is compared while
            // withOnly is in effect.
            assertEquals(categories.size(), ((ListView) frame.findViewById(R.id.view_swipe_refresh_list_view_list)).getAdapter().getCount());
        });
    }
}
