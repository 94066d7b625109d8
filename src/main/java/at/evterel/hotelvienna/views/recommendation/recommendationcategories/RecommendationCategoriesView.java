package at.evterel.hotelvienna.views.recommendation.recommendationcategories;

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
import at.evterel.hotelvienna.json.ItemCategory;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.recommendation.RecommendationMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the view with a list with the list of recommendation category items from the cache
 */
public class RecommendationCategoriesView extends AbstractPlaceholder {

    //All the global variables
    private FragmentActivity activity = null;

    private FrameLayout container = null;
    private View contentView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private ListView listView = null;
    private CategoryAdapter adapter;

    private List<CategoryItem> items;


    /**
     * List of the categories with at least one item, loaded from the cache
     * */
    private List<CategoryItem> loadCategories() {

        List<CategoryItem> categoryItems = new ArrayList<>();

        // Only categories whose item count is a positive number are shown; Integer.valueOf throws
        // on a non-numeric count.
        int size = CacheManager.getInstance().getRecommendationCategories().size();
        int count = 0;
        for (int index = 0; index < size; index++) {

            ItemCategory itemCategory = CacheManager.getInstance().getRecommendationCategories().get(index);

            if (!itemCategory.getItems().equals("") &&
                    Integer.valueOf(itemCategory.getItems()) > 0) {

                // count is the index among the shown categories only; the last argument keeps the
                // index in getRecommendationCategories(), which the click sends on as "position".
                categoryItems.add(
                        new CategoryItem(
                                count,
                                itemCategory.getTitle(),
                                "",
                                itemCategory.getItems(),
                                index));
                ++count;
            }

        }

        return categoryItems;
    }


    /**
     * Constructor of the Recommendation categories view which then sets up the list
     * @param currentContext the context i.e. the activity from which the view will be used
     * @param container the view or layout to add to
     * */
    public RecommendationCategoriesView(FragmentActivity currentContext, View container) {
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

        LayoutInflater inflater = LayoutInflater.from(currentContext.getApplicationContext());

        // Inflated without attaching and then added, so contentView is the inflated layout,
        // whose parent refresh later checks.
        contentView = inflater.inflate(R.layout.view_swipe_refresh_list_view,
                this.container, false);
        this.container.addView(contentView);

        refreshLayout = contentView.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);

        listView = contentView.findViewById(R.id.view_swipe_refresh_list_view_list);

    }

    /**
     * Starts the RecommendationMapActivity showing all recommendations
     */
    @Override
    public void openMap() {
        Intent rIntent = new Intent(activity.getApplicationContext(), RecommendationMapActivity.class);
        // With showAll set, no category or items are sent; the map screen chooses its own content.
        rIntent.putExtra("showAll", true);
        activity.startActivity(rIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Loads the items, initialise the adapter, set the onItemClickListener, set the onRefreshListener
     */
    @Override
    protected void setUpList() {

        items = loadCategories();

        // The adapter is reused when it is still attached; it is set again, with the new items,
        // only after a rebind left the list view without an adapter.
        if (adapter != null && (listView.getAdapter() != null)) {
            adapter.setItems(items);
        } else {

            if (adapter == null) {
                adapter = new CategoryAdapter(activity.getApplicationContext(), items);
            } else {
                adapter.setItems(items);
            }

            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // RecommendationsActivity uses it as a getRecommendationCategories() index.
                int ID = items.get(position).index;
                Intent rIntent = new Intent(activity.getApplicationContext(), RecommendationsActivity.class);
                rIntent.putExtra("position", ID);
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
            container.removeAllViews();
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

        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }
}
