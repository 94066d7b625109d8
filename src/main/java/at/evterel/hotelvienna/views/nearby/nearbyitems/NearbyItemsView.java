package at.evterel.hotelvienna.views.nearby.nearbyitems;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.LocationItemAdapter;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.PoiDetails;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.nearby.NearbyMapActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows the points of interest of the first POI category as a swipe-to-refresh list inflated
 * into a host FrameLayout.
 */
public class NearbyItemsView extends AbstractPlaceholder {

    private ListView listView;
    private LocationItemAdapter adapter;
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View view = null;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<NearbyItem> items = null;

    public NearbyItemsView(FragmentActivity activity, View view) {
        bindViews(activity, view);

        setupList();
    }

    // Items belonging to the first category
    private ArrayList<NearbyItem> loadItems() {
        // Throws if the POI categories list is empty; the category is always the one at index 0,
        // matching the "category" extra of 0 in openMap.
        String categoryId = CacheManager.getInstance().getPoiCategories().get(0).getId();
        ArrayList<NearbyItem> list = new ArrayList<>();
        // The loop index i is passed as the item's id and position, so each item keeps its index
        // in the full POI list, not in this filtered list.
        for (int i = 0, l = CacheManager.getInstance().getPois().size(); i < l; i++) {
            PoiDetails poi = CacheManager.getInstance().getPois().get(i);
            if (categoryId.equals(poi.getPoiCategoryId())) {
                // Double.valueOf throws on a null or non-numeric coordinate string, which aborts
                // loading the whole list.
                NearbyItem nearbyItem = new NearbyItem(i, poi.getName(),
                        Double.valueOf(poi.getGpsLat()), Double.valueOf(poi.getGpsLong()), poi.getLogo(),
                        poi.getStreet() + ", " + poi.getZip() + ", " + poi.getCity(), poi.getText(), i);

                // An empty string leaves the item's default pointCardCategoryId value untouched; a null
                // from the getter would throw here.
                if (!poi.getHasPointCardInCategory().equals("")) {
                    nearbyItem.pointCardCategoryId = poi.getHasPointCardInCategory();
                }

                if (!poi.getHasVoucherInCategory().equals("")) {
                    nearbyItem.voucherCategoryId = poi.getHasVoucherInCategory();
                }

                list.add(nearbyItem);
            }
        }

        return list;
    }

    protected void bindViews(FragmentActivity activity, View view) {
        this.activity = activity;
        this.container = (FrameLayout) view;

        // Added to the container here, so this.view is the inflated layout and getParent() in
        // reload refers to the container.
        this.view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_list_view, this.container, false);
        this.container.addView(this.view);

        refreshLayout = this.view.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);

        listView = this.view.findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    public void openMap() {
        final Intent i = new Intent(activity.getApplicationContext(), NearbyMapActivity.class);
            // Together with showAllInCategory set to true, the map shows every item passed in
            // "items" instead of a single one.
            i.putExtra("showAll", false);
        i.putExtra("showAllInCategory", true);
        i.putExtra("category", 0);
        // The current filtered list is sent, so openMap before setupList has run would send null.
        i.putExtra("items", items);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void setupList() {
        items = loadItems();
        // The adapter is reused when it is already attached; otherwise it is created once and
        // attached, so a re-inflated ListView gets the existing adapter with the new items.
        if (adapter != null && listView.getAdapter() != null) {
            adapter.setItems(items);
        } else {


            if (adapter == null) {
                adapter = new LocationItemAdapter(activity.getApplicationContext(), items);
            } else {
                adapter.setItems(items);
            }
            listView.setAdapter(adapter);
        }

        // List item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Intent i = new Intent(activity.getApplicationContext(), NearbyMapActivity.class);

                i.putExtra("showAll", false);
                i.putExtra("position", position);

                // The list position indexes the filtered items list, which is the same list the
                // adapter was given in this call.
                i.putExtra("item", (Serializable) items.get(position));
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Swipe
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only asks the cache to reload POI categories; the spinner is stopped later in
                // reload, which is expected to run once new data arrives.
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
        // The layout is inflated again only when it is missing or no longer in this container,
        // avoiding a second copy in the container.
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
