package at.evterel.hotelvienna.views.nearby.nearbycategory;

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
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.nearby.NearbyMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the POI categories that have items; tapping one opens NearbyActivity for it.
 */
public class NearbyCategoryView extends AbstractPlaceholder {

    private CategoryAdapter adapter;

    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View view = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ListView listView = null;

    private List<CategoryItem> categories;

    public NearbyCategoryView(FragmentActivity activity, View view) {
        bindViews(activity, view);

        setupList();
    }

    // Only categories that contain at least one item are listed
    private List<CategoryItem> loadCategories() {
        List<CategoryItem> list = new ArrayList<>();
        // pos counts only listed categories, while i stays the index into the full POI categories list.
        int pos = 0;
        for (int i = 0, l = CacheManager.getInstance().getPoiCategories().size(); i < l; i++) {
            at.evterel.hotelvienna.json.CategoryItem categoryItem = CacheManager.getInstance().getPoiCategories().get(i);

            // getItems is a numeric string; Integer.valueOf throws on non-numeric text, and an
            // empty string skips the category. For example, items of "3" is listed and "0" is
            // skipped.
            if (!categoryItem.getItems().equals("") && Integer.valueOf(categoryItem.getItems()) > 0) {
                // The last argument i is the POI categories index that the click handler sends on as
                // "position".
                CategoryItem category = new CategoryItem(pos, categoryItem.getTitle(), "", categoryItem.getItems(), i);
                list.add(category);
                pos++;
            }
        }
        return list;
    }

    protected void bindViews(FragmentActivity activity, View view) {
        this.activity = activity;
        this.container = (FrameLayout) view;

        // Added to the container here, so this.view is the inflated layout, not the FrameLayout.
        this.view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_list_view, this.container, false);
        this.container.addView(this.view);

        refreshLayout = this.view.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);

        listView = this.view.findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    public void openMap() {
        final Intent i = new Intent(activity.getApplicationContext(), NearbyMapActivity.class);

        // With showAll set to true, the map is given no items extras.
        i.putExtra("showAll", true);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void setupList() {
        categories = loadCategories();
        // The adapter is reused when it is already attached; otherwise it is created once, or
        // given the new list, and attached.
        if (adapter != null && listView.getAdapter() != null) {
            adapter.setItems(categories);
        } else {
            if (adapter == null) {
                adapter = new CategoryAdapter(activity.getApplicationContext(), categories);
            } else {
                adapter.setItems(categories);
            }
            listView.setAdapter(adapter);
        }

        // List item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Maps the row back to its POI categories index, since rows skip empty categories. For
                // example, if only POI categories 0 and 2 have items, row 1 gives position 2.
                int pos = categories.get(position).index;
                final Intent i = new Intent(activity.getApplicationContext(), NearbyActivity.class);
                i.putExtra("position", pos);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Swipe
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only asks the cache to reload; reload stops the spinner afterward.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.getInstance().loadPoiCategories(activity.getApplicationContext());
                    }
                });
            }
        });
    }

    public void clearContainer() {
        if (null != container) {
            this.container.removeAllViews();
        }
    }

    public void reload(FragmentActivity activity, View view) {
        // The layout is inflated again only when it is missing or no longer in this container.
        if (null == this.view || view != this.view.getParent() || null == refreshLayout || null == listView) {
            bindViews(activity, view);
        }
        setupList();

        // stop refresh animation
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
