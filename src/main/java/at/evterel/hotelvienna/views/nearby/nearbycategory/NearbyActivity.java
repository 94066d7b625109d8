/*
 * Shows the points of interest of one POI category and opens them on a map. onCreate reads the
 * "position" extra, looks that category up in the cached POI categories, and keeps its id.
 * loadItems then keeps only the cached POIs with that id and turns each into a NearbyItem, which
 * setupList shows through a LocationItemAdapter. Tapping a row opens NearbyMapActivity with that
 * single item, and the toolbar icon opens it with the whole list. When there is no intent, none of
 * the views or the list are set up.
 */
package at.evterel.hotelvienna.views.nearby.nearbycategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.LocationItemAdapter;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.CategoryItem;
import at.evterel.hotelvienna.json.PoiDetails;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.nearby.NearbyMapActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lists the points of interest of one POI category, chosen by the "position" extra.
 */
public class NearbyActivity extends ToolbarActivity {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private LocationItemAdapter adapter;
    /**
     * Filled by setupList and read by both the row click listener and openMap.
     */
    private ArrayList<NearbyItem> items = null;

    private CategoryItem category = null;
    private String categoryId = "";
    /**
     * Index into the full POI categories list; openMap sends it on as "category".
     */
    private int position = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_list_view;
    }

    private void setupToolbar() {
        // poiIcon comes from ToolbarActivity and opens the map for the whole category.
        poiIcon.setVisibility(View.VISIBLE);
        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    private ArrayList<NearbyItem> loadItems() {
        ArrayList<NearbyItem> list = new ArrayList<>();

        // Index i is stored as the item's id and position, keeping its index in the full POI
        // list rather than in this filtered list.
        for (int i = 0, l = CacheManager.getInstance().getPois().size(); i < l; i++) {
            PoiDetails poi = CacheManager.getInstance().getPois().get(i);
            if (categoryId.equals(poi.getPoiCategoryId())) {
                // Double.valueOf throws a NumberFormatException when a coordinate string is not a
                // number, and the address is built as "street, zip, city".
                NearbyItem nearbyItem = new NearbyItem(i, poi.getName(),
                        Double.valueOf(poi.getGpsLat()), Double.valueOf(poi.getGpsLong()), poi.getLogo(),
                        poi.getStreet() + ", " + poi.getZip() + ", " + poi.getCity(), poi.getText(), i);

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

    private void setupList() {
        // Pull-to-refresh is turned off because this screen sets no refresh listener.
        refreshLayout.setEnabled(false);
        items = loadItems();

        // An adapter already attached to the list only gets the new items; otherwise it is created
        // when it is null, then attached.
        if (adapter != null && listView.getAdapter() != null) {
            adapter.setItems(items);
        } else {


            if (adapter == null) {
                adapter = new LocationItemAdapter(getApplicationContext(), items);
            }
            listView.setAdapter(adapter);
        }

        // List item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final Intent i = new Intent(getApplicationContext(), NearbyMapActivity.class);

                i.putExtra("showAll", false);
                i.putExtra("showAllInCategory", false);
                // This position is the row index in the filtered list, which hides the field of
                // the same name.
                i.putExtra("position", position);

                // The cast picks the Serializable overload of putExtra.
                i.putExtra("item", (Serializable) items.get(position));
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }


    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_whats_near_by);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if (intent != null) {
          // A missing extra gives 0, which is the first POI category.
          this.position = intent.getIntExtra("position", 0);
          // The position must be an index into the full POI categories list, as NearbyCategoryView sends
          // it, not an index into the filtered category list.
          this.category = CacheManager.getInstance().getPoiCategories().get(position);
          // loadItems filters by this id, so it must be set before setupList runs.
          this.categoryId = category.getId();

          toolbar.withSubtitle(this.category.getTitle());

          setupToolbar();
          // findViews must come before setupList, which uses listView and refreshLayout.
          findViews();
          setupList();
        }
    }

    protected void findViews() {
        // These ids belong to the layout that getLayoutId returns.
        this.refreshLayout = findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);

        this.listView = findViewById(R.id.view_swipe_refresh_list_view_list);
    }


    public void openMap() {
        final Intent i = new Intent(getApplicationContext(), NearbyMapActivity.class);
            i.putExtra("showAll", false);
        i.putExtra("showAllInCategory", true);
        // Passes the category's index in the POI categories list to the map.
        i.putExtra("category", position);
        // The ArrayList is passed as a Serializable extra.
        i.putExtra("items", items);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
