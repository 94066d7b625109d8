/*
 * Tests MenuFragment's meals section: the category list, a category's meals in MealsActivity, PDF
 * categories in MealsPdfActivity, and what is shown when only one category is left.
 * ShadowPdfRenderer and its page shadow are installed so PDF rendering runs under Robolectric.
 * showCategories hosts the fragment and waits for its rows before each test. open then picks a
 * category row by whether its PDF field is empty. Several cases narrow CacheManager's lists with
 * withOnly for the length of a lambda.
 */
package at.evterel.hotelvienna.views.menu;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.ShadowPdfRenderer;
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.json.MealItem;
import at.evterel.hotelvienna.model2.CategoryItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.meals.mealCategories.MealCategoriesView;
import at.evterel.hotelvienna.views.meals.mealCategories.MealsActivity;
import at.evterel.hotelvienna.views.meals.mealCategories.MealsPdfActivity;
import at.evterel.hotelvienna.views.menu.list.MenuListView;
import at.evterel.hotelvienna.views.menu.pdf.MenuPdfView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The meals section against the stand-in server: categories, a category's meals, a PDF menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class MealsTest {

    private FragmentActivity host;
    private ListView categories;

    @Before
    public void showCategories() throws Exception {
        loadSettings();
        host = host(new MenuFragment());
        categories = waitForRows(host, R.id.view_swipe_refresh_list_view_list);
    }

    /** Taps the first category row whose PDF is (or is not) set and returns the started intent. */
    private Intent open(boolean withPdf) {
        for (int row = 0; row < categories.getAdapter().getCount(); row++) {
            // Each row's CategoryItem carries index, its category's position in getMealCategories,
            // which is how the row is matched to the cached InvoiceSummary.
            InvoiceSummary category = CacheManager.getInstance().getMealCategories().get(((CategoryItem) categories.getAdapter().getItem(row)).index);
            // isEmpty() != withPdf picks a row with a PDF when withPdf is true and a row without
            // one when it is false.
            if (category.getPdf().isEmpty() != withPdf) {
                categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
                return shadowOf(host).getNextStartedActivity();
            }
        }
        // Thrown only when no row of the requested kind exists.
        throw new AssertionError("no such category");
    }

    @Test
    public void aCategoryShowsItsMealsWithPriceAndDescription() {
        Intent opened = open(false);
        assertEquals(MealsActivity.class.getName(), opened.getComponent().getClassName());
        // The position extra indexes getMealCategories, the same index the row's CategoryItem
        // carried.
        InvoiceSummary category = CacheManager.getInstance().getMealCategories().get(opened.getIntExtra("position", -1));
        List<MealItem> expected = new ArrayList<>();
        for (MealItem meal : CacheManager.getInstance().getMealItems())
            if (meal.getMealCategoryId().equals(category.getId())) expected.add(meal);
        assertTrue(expected.size() > 0);

        RecyclerView list = Robolectric.buildActivity(MealsActivity.class, opened).setup().get().findViewById(R.id.view_meals_recycler_view);
        // The RecyclerView has no children until it is measured and laid out, so layOut must come
        // before the rows are counted.
        layOut(list);
        // All expected meals must be laid out at once, so the child count equals the number of
        // expected meals.
        assertEquals(expected.size(), list.getChildCount());
        for (int i = 0; i < expected.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(expected.get(i).getTitle(), ((TextView) row.findViewById(R.id.view_meals_list_item_title)).getText().toString());
            assertEquals(expected.get(i).getPrice(), ((TextView) row.findViewById(R.id.view_meals_list_item_price)).getText().toString());
        }
        TextView description = list.getChildAt(0).findViewById(R.id.view_meals_list_item_description);
        // A description starts hidden, and tapping its row shows it.
        assertEquals(View.GONE, description.getVisibility());
        tap(list.getChildAt(0));
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(expected.get(0).getDescription(), description.getText().toString());

        // the first row, with its image and closed again, reused for an open meal without image
        waitFor(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_meals_list_item_image)).getDrawable() != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The last expected meal must have an empty image; it is the meal opened next.
        int plain = expected.size() - 1;
        assertEquals("", expected.get(plain).getImage());
        tap(list.findViewHolderForAdapterPosition(plain).itemView);
        View row = reused(list, 0, plain);
        assertNull(((ImageView) row.findViewById(R.id.view_meals_list_item_image)).getDrawable());
        TextView open = row.findViewById(R.id.view_meals_list_item_description);
        assertEquals(View.VISIBLE, open.getVisibility());
        // A height of at least one line shows that the open description was measured with its text
        // and not left at zero height.
        assertTrue(open.getMeasuredHeight() >= open.getLineHeight());
    }

    @Test
    public void aPdfCategoryIsDownloadedOnceAndShown() throws Exception {
        Intent opened = open(true);
        assertEquals(MealsPdfActivity.class.getName(), opened.getComponent().getClassName());
        // stored is the file whose contents and modification time are checked after the screen
        // shows the PDF.
        File stored = removedCopy(CacheManager.getInstance().getMealCategories().get(opened.getIntExtra("position", -1)).getPdf());

        waitForPdf(Robolectric.buildActivity(MealsPdfActivity.class, opened).setup().get());
        // ISO-8859-1 maps each byte to one char, so decoding binary PDF data cannot fail, and the
        // text must begin with the %PDF header.
        assertTrue(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // Opening the same intent a second time must show the PDF without writing the file again,
        // so its modification time is unchanged.
        long downloaded = stored.lastModified();
        PDFView again = Robolectric.buildActivity(MealsPdfActivity.class, opened).setup().get().findViewById(R.id.view_meals_pdf_pdf_view);
        assertTrue(again.getDrawable() != null);
        assertEquals(downloaded, stored.lastModified());
    }

    @Test
    public void aSingleCategoryWithAPdfIsShownAsThePdfItself() {
        // Only categories with a non-empty PDF are kept, and the fragment itself is expected to
        // show the PDF view.
        withOnly(CacheManager.getInstance().getMealCategories(), category -> !category.getPdf().isEmpty(), () -> {
            File stored = removedCopy(CacheManager.getInstance().getMealCategories().get(0).getPdf());
            FragmentActivity shown = host(new MenuFragment());
            waitForPdf(shown);
            // The fragment's load must have written the PDF to the stored file.
            assertTrue(stored.exists());

            // cleared and refreshed, the view shows the stored PDF again
            View frame = container(shown);
            MenuPdfView pdf = new MenuPdfView(shown, frame);
            pdf.clearContainer();
            pdf.refresh(shown, frame);
            // The refresh must render the stored PDF into the new frame's PDFView.
            assertTrue(((PDFView) frame.findViewById(R.id.view_meals_pdf_pdf_view)).getDrawable() != null);
        });
    }

    @Test
    public void aClearedCategoryOrMealListShowsTheCachedEntriesAgain() {
        List<InvoiceSummary> categories = CacheManager.getInstance().getMealCategories();
        View categoryFrame = container(host), mealFrame = container(host);
        MealCategoriesView categoryView = new MealCategoriesView(host, categoryFrame);
        MenuListView mealView = new MenuListView(host, mealFrame);
        // categories is read inside the lambda, so its size there is the narrowed count of PDF
        // categories that the refreshed list must match.
        withOnly(categories, category -> !category.getPdf().isEmpty(), () -> {
            categoryView.clearContainer();
            categoryView.refresh(host, categoryFrame);
            assertEquals(categories.size(), ((ListView) categoryFrame.findViewById(R.id.view_swipe_refresh_list_view_list)).getAdapter().getCount());
        });
        List<MealItem> meals = CacheManager.getInstance().getMealItems();
        MealItem first = meals.get(0);
        // Only the first meal is kept, so the refreshed recycler must hold exactly one item.
        withOnly(meals, meal -> meal == first, () -> {
            mealView.clearContainer();
            mealView.refresh(host, mealFrame);
            assertEquals(1, ((RecyclerView) mealFrame.findViewById(R.id.view_swipe_refresh_recycler_view_list)).getAdapter().getItemCount());
        });
    }

    @Test
    public void aFailedLoadSaysWhyAndClosesTheLoadingDialog() {
        // showCategories has already loaded the rows, so the category cache is filled before it is
        // handed over.
        failedLoadClosesTheLoadingDialog(CacheManager.getInstance().getMealCategories(), new MenuFragment());
    }

    @Test
    public void aSingleCategoryWithoutPdfListsAllMeals() {
        InvoiceSummary first = CacheManager.getInstance().getMealCategories().get(0);
        // The test depends on the first cached category having no PDF, since the PDF case is
        // covered above.
        assertTrue(first.getPdf().isEmpty());
        withOnly(CacheManager.getInstance().getMealCategories(), category -> category == first, () -> {
            RecyclerView list = host(new MenuFragment()).findViewById(R.id.view_swipe_refresh_recycler_view_list);
            layOut(list);
            List<MealItem> meals = CacheManager.getInstance().getMealItems();
            // Every cached meal is listed, one child per meal in cache order, checked by title.
            assertEquals(meals.size(), list.getChildCount());
            for (int i = 0; i < meals.size(); i++)
                assertEquals(meals.get(i).getTitle(), ((TextView) list.getChildAt(i).findViewById(R.id.view_meals_list_item_title)).getText().toString());
        });
    }
}
