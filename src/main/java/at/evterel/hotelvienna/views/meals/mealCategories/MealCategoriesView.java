/*
 * Shows the cached meal categories as a refreshable list inside a given FrameLayout and opens a
 * screen for the tapped category. The constructor inflates and binds the views, then setupList
 * filters the categories from CacheManager into list items and attaches the adapter, click
 * listener and refresh listener. Each item keeps its category's index in the cache list. A tap
 * passes that index as the "position" extra to MealsActivity or MealsPdfActivity, which look the
 * category up again by it, so the cache list must keep its order between building and the tap.
 * refresh rebinds the views when needed, rebuilds the items and stops the spinner.
 */
package at.evterel.hotelvienna.views.meals.mealCategories;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.CategoryAdapter;
import at.evterel.hotelvienna.model2.CategoryItem;
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import java.util.ArrayList;

public class MealCategoriesView extends AbstractPlaceholder {
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View contentView = null;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView = null;
    private CategoryAdapter adapter = null;
    /**
     * Filtered list behind the adapter; the click listener reads this field at tap time, so
     * positions map through the latest built list.
     */
    private ArrayList<CategoryItem> items = null;

    public MealCategoriesView(FragmentActivity activity, View container) {
        bindViews(activity, container);
        setupList();
    }

    // Only categories with at least one meal or a PDF are listed.
    private ArrayList<CategoryItem> buildItems() {
        ArrayList<CategoryItem> result = new ArrayList<>();
        int nrOfCategories = CacheManager.getInstance().getMealCategories().size();
        int counter = 0;
        for (int i = 0; i < nrOfCategories; i++) {
            InvoiceSummary category = CacheManager.getInstance().getMealCategories().get(i);
            // && binds tighter than ||, so this reads (items not empty and above zero) or pdf not
            // empty. Example: items "3" passes; items "0" with pdf "x.pdf" passes on the pdf;
            // items "" with pdf "" is skipped.
            if (!category.getItems().equals("") && Integer.valueOf(category.getItems()) > 0 || !category.getPdf().equals("")) {
                // counter numbers only the kept items 0, 1, 2…, while i keeps the category's place
                // in the cache; with A ("3"), B (skipped), C (pdf) the items are A as 0 with index
                // 0 and C as 1 with index 2.
                CategoryItem item = new CategoryItem(counter, category.getTitle(), "", category.getItems(), i);
                result.add(item);
                counter++;
            }
        }
        return result;
    }

    protected void bindViews(FragmentActivity activity, View container) {
        this.activity = activity;
        this.container = (FrameLayout) container;
        // Inflates and adds to the container, so a later clearContainer drops this content and
        // refresh must rebind.
        contentView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_list_view, this.container, false);
        this.container.addView(contentView);
        refreshLayout = contentView.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);
        listView = (ListView) contentView.findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    protected void setupList() {
        items = buildItems();
        // An adapter already on the list only gets the new items; a kept adapter on a newly
        // inflated list is attached again; on the first call a new adapter is made.
        if (adapter != null && listView.getAdapter() != null) {
            adapter.setItems(items);
        } else {
            if (adapter == null) {
                adapter = new CategoryAdapter(activity.getApplicationContext(), items);
            } else {
                // a newly inflated list gets the kept adapter with the rebuilt items
                adapter.setItems(items);
            }
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InvoiceSummary clickedCategory = null;
                // Turns the list position into the category's index in the cache, as stored by
                // buildItems.
                position = items.get(position).index;
                clickedCategory = CacheManager.getInstance().getMealCategories().get(position);
                Intent intent = null;
                if (clickedCategory.getPdf().equals("")) {
                    intent = new Intent(activity.getApplicationContext(), MealsActivity.class);
                } else {
                    intent = new Intent(activity.getApplicationContext(), MealsPdfActivity.class);
                }
                intent.putExtra("position", position);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the categories on the UI thread; in this class the spinner is stopped
                // only by refresh, which also rebuilds the items.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.getInstance().loadMealCategories(activity.getApplicationContext());
                    }
                });
            }
        });
    }

    /**
     * Removes every child of the container, not only this view's content.
     */
    public void clearContainer() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void refresh(FragmentActivity activity, View container) {
        // Rebinds when the inflated content is not in this container, e.g. after clearContainer
        // removed it or when the section's view was created again.
        if (contentView == null || contentView.getParent() != container || refreshLayout == null || listView == null) {
            bindViews(activity, container);
        }
        setupList();
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
