package at.evterel.hotelvienna.views.recommendation.recommendationcategories;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.LocationItemAdapter;
import at.evterel.hotelvienna.model2.NearbyItem;
import at.evterel.hotelvienna.json.HotelInfo;
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.recommendation.RecommendationMapActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lists the recommendations of the one recommendation category picked by its "position" intent extra.
 */
public class RecommendationsActivity extends ToolbarActivity {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LocationItemAdapter adapter;
    private ArrayList<NearbyItem> items = null;
    private ItemCategory selectedCategory = null;
    private String categoryKey = "";
    private int position = 0;

    /**
     * Shows the map icon and sets its on click listener to open the map
     */
    private void setupToolbar() {

        // poiIcon comes from ToolbarActivity; here it opens the map of this category.
        poiIcon.setVisibility(View.VISIBLE);
        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    /**
     * ArrayList of NearbyItem items loaded from the cache
     * */
    private ArrayList<NearbyItem> loadItems() {

        ArrayList<NearbyItem> items = new ArrayList<>();

        NearbyItem item;

        // The size is read once, so the loop assumes the cached recommendations list does not change
        // length while items are built.
        int size = CacheManager.getInstance().getRecommendations().size();

        for (int index = 0; index < size; index++) {

            HotelInfo hotelInfo = CacheManager.getInstance().getRecommendations().get(index);

            // An entry is listed only when its category id equals categoryKey exactly; with the
            // default empty key, only entries whose id equals that key match.
            if (this.categoryKey.equals(hotelInfo.getHotelRecommendationCategoryId())) {

                // The cache index is passed as both the id and the last argument, so each item can
                // be traced back to its position in getRecommendations().
                items.add(item = new NearbyItem(
                        index,
                        hotelInfo.getName(),
                        Double.valueOf(hotelInfo.getGpsLat()),
                        Double.valueOf(hotelInfo.getGpsLong()),
                        hotelInfo.getLogo(),
                        hotelInfo.getStreet() + ", " + hotelInfo.getZip() + ", " +
                                hotelInfo.getCity(),
                        hotelInfo.getText(),
                        index));

                // Empty strings are skipped so that the item keeps its own default value rather
                // than an empty flag.
                if (!hotelInfo.getHasPointCardInCategory().equals(""))
                    item.pointCardCategoryId = hotelInfo.getHasPointCardInCategory();

                if (!hotelInfo.getHasVoucherInCategory().equals(""))
                    item.voucherCategoryId = hotelInfo.getHasVoucherInCategory();

            }
        }
        return items;
    }

    /**
     * Loads the items, initialise the adapter, set the onItemClickListener
     */
    private void setUpList() {

        // Pull-to-refresh is turned off here because this screen sets no refresh listener.
        refreshLayout.setEnabled(false);

        items = loadItems();

        // The adapter is reused when it is still attached; otherwise it is created once and set.
        if (adapter != null && (listView.getAdapter() != null)) {
            adapter.setItems(items);
        } else {

            if (adapter == null)
                adapter = new LocationItemAdapter(getApplicationContext(), items);

            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent rIntent = new Intent(getApplicationContext(), RecommendationMapActivity.class);
                rIntent.putExtra("showAll", false);
                rIntent.putExtra("showAllInCategory", false);
                rIntent.putExtra("position", position);
                rIntent.putExtra("item", (Serializable) items.get(position));
                startActivity(rIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_hotel_recommendations);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_list_view;
    }

    @Override
    protected void onCreate(Bundle savedInstantState) {

        super.onCreate(savedInstantState);

        Intent intent = getIntent();
        if (intent != null) {
            // The position is an index into getRecommendationCategories(); a stale or missing value falls back to 0
            // and still needs a valid entry.
            this.position = intent.getIntExtra("position", 0);
            this.selectedCategory = CacheManager.getInstance().getRecommendationCategories().get(position);
            this.categoryKey = selectedCategory.getId();

            // The views must exist before setUpList, so findViews runs first; none of this runs
            // when there is no intent.
            toolbar.withSubtitle(selectedCategory.getTitle());
            setupToolbar();
            findViews();
            setUpList();
        }
    }

    /**
     * Connects the views from the specified layout.
     */
    protected void findViews() {
        refreshLayout = findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);
        listView = findViewById(R.id.view_swipe_refresh_list_view_list);
    }


    /**
     * Starts the RecommendationMapActivity with the specified global ArrayList and category
     */
    public void openMap() {

        Intent rIntent = new Intent(getApplicationContext(), RecommendationMapActivity.class);
        rIntent.putExtra("showAll", false);
        rIntent.putExtra("showAllInCategory", true);
        // The category index sent is the same category position that was passed in.
        rIntent.putExtra("category", position);
        rIntent.putExtra("items", items);
        startActivity(rIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
