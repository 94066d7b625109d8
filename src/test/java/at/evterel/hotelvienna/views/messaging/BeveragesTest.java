package at.evterel.hotelvienna.views.messaging;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.model2.CategoryItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.beverages.beveragecategories.BeveragesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The beverages section against the stand-in server: categories, then a category's beverages. */
@RunWith(RobolectricTestRunner.class)
public class BeveragesTest {

    @Test
    public void aCategoryShowsItsBeverages() {
        loadSettings();
        FragmentActivity host = host(new MessageFragment());
        ListView categories = host.findViewById(R.id.view_swipe_refresh_list_view_list);
        waitFor(() -> categories != null && categories.getAdapter() != null && categories.getAdapter().getCount() > 1);

        int row = 0;
        while (!CacheManager.getInstance().getRoomTypes().get(((CategoryItem) categories.getAdapter().getItem(row)).index).getPdf().isEmpty()) row++;
        categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(BeveragesActivity.class.getName(), opened.getComponent().getClassName());
        InvoiceItem category = CacheManager.getInstance().getRoomTypes().get(opened.getIntExtra("position", -1));
        List<String> expected = new ArrayList<>();
        for (BeverageItem beverage : CacheManager.getInstance().getRates())
            if (beverage.getBeverageCategoryId().equals(category.getId())) expected.add(beverage.getTitle() + " " + beverage.getPrice());
        assertTrue(expected.size() > 0);

        RecyclerView list = Robolectric.buildActivity(BeveragesActivity.class, opened).setup().get().findViewById(R.id.view_meals_recycler_view);
        layOut(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.view_beverages_list_item_title)).getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.view_beverages_list_item_price)).getText());
        assertEquals(expected, shown);
    }
}
