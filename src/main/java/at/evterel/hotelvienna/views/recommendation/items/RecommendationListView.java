package at.evterel.hotelvienna.views.recommendation.items;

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
import at.evterel.hotelvienna.json.HotelInfo;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.recommendation.RecommendationMapActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Loads the view with a list with the list of recommendations with the specified category
 */
public class RecommendationListView extends AbstractPlaceholder {

    //All the global variables
    private FragmentActivity activity = null;

    private FrameLayout container = null;
    private View contentView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ListView listView = null;
    private LocationItemAdapter adapter;

    private ArrayList<NearbyItem> items = null;


     /**
     * ArrayList of NearbyItem items of the first category loaded from the cache
     * */
    private ArrayList<NearbyItem> loadItems() {

        ArrayList<NearbyItem> items = new ArrayList<>();

        // Only the first cached recommendation category is used, so this view always shows that category;
        // getRecommendationCategories() must hold at least one entry, or get(0) throws.
        String category = CacheManager.getInstance().getRecommendationCategories().get(0).getId();

        NearbyItem item;

        // The size is read once, so the loop assumes the cached recommendations list does not change
        // length while items are built.
        int size = CacheManager.getInstance().getRecommendations().size();

        for (int index = 0; index < size; index++) {

            HotelInfo hotelInfo = CacheManager.getInstance().getRecommendations().get(index);

            if (category.equals(hotelInfo.getHotelRecommendationCategoryId())) {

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
     * Constructor of the Recommendation list view which then sets up the list
     * @param currentContext the context i.e. the activity from which the view will be used
     * @param container the view or layout to add to
     * */
    public RecommendationListView(FragmentActivity currentContext, View container) {
        // Views must be bound before setUpList, which uses listView and refreshLayout.
        bindViews(currentContext, container);
        setUpList();
    }

    /**
     * Connects the views from the specified layout.
     */
    @Override
    protected void bindViews(FragmentActivity currentContext, View container) {

        this.activity = currentContext;

        this.container = (FrameLayout) container;

        // Inflated without attaching and then added, so contentView is the inflated layout,
        // whose parent refresh later checks.
        LayoutInflater inflater = LayoutInflater.from(currentContext.getApplicationContext());

        contentView = inflater.inflate(R.layout.view_swipe_refresh_list_view,
                this.container, false);
        this.container.addView(contentView);

        refreshLayout = contentView.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);

        listView = contentView.findViewById(R.id.view_swipe_refresh_list_view_list);
    }

    /**
     * Starts the RecommendationMapActivity to open the map with the specified global ArrayList and category
     */
    @Override
    public void openMap() {

        Intent rIntent = new Intent(activity.getApplicationContext(), RecommendationMapActivity.class);
        rIntent.putExtra("showAll", false);
        rIntent.putExtra("showAllInCategory", true);
        // Category 0 matches the get(0) category used in loadItems.
        rIntent.putExtra("category", 0);
        // The list is sent as a Serializable extra, so the map screen gets a copy and not this
        // field.
        rIntent.putExtra("items", items);
        activity.startActivity(rIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Loads the items, initialise the adapter, set the onItemClickListener, set the onRefreshListener
     */
    @Override
    protected void setUpList() {

        items = loadItems();

        // The adapter is reused when it is still attached; it is set again, with the new items,
        // only after a rebind left the list view without an adapter.
        if (adapter!=null && (listView.getAdapter()!=null)) {
            adapter.setItems(items);
        } else {

            if (adapter == null)
                adapter = new LocationItemAdapter(activity.getApplicationContext(), items);
            else
                adapter.setItems(items);

            listView.setAdapter(adapter);
        }

        // The listener reads the items field when a row is clicked, so after a refresh it indexes
        // into the latest list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent rIntent = new Intent(activity.getApplicationContext(), RecommendationMapActivity.class);
                rIntent.putExtra("showAll", false);
                rIntent.putExtra("showAllInCategory", false);
                rIntent.putExtra("position", position);
                rIntent.putExtra("item", (Serializable) items.get(position));
                activity.startActivity(rIntent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh only asks the cache to reload; the spinner is stopped in refresh(),
                // which is expected to be called once the data has arrived.
                CacheManager.getInstance().loadRecommendationCategories(activity.getApplicationContext());
            }
        });
    }

    /**
     * Call the removeAllViews() of the container
     */
    @Override
    public void removeViews() {

        if (container != null)
            this.container.removeAllViews();
    }

    /**
     * Refreshes the whole view, rebinding it if the content view was detached.
     */
    @Override
    public void refresh(FragmentActivity activity, View view) {

        // The views are rebound if the content is no longer in this container, for example after
        // removeViews() or when the fragment's view was made again.
        if (contentView == null || contentView.getParent() != view ||
                refreshLayout == null || listView == null) {
            bindViews(activity, view);
        }

        setUpList();

        // This stops the pull-to-refresh spinner that onRefresh started.
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }


}
