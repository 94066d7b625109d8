package at.evterel.hotelvienna.views.menu.list;

import app.widget.DividerItemDecoration;
import app.util.DisplayUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.MealsAdapter;
import at.evterel.hotelvienna.items.MealListItem;
import at.evterel.hotelvienna.json.MealItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import java.util.ArrayList;

/**
 * Flat list of all cached meal items, each labelled with its category title looked up among
 * the cached meal categories.
 */
public class MenuListView extends AbstractPlaceholder
{
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View inflatedView = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private MealsAdapter adapter = null;
    private ArrayList<MealListItem> items = null;

    public MenuListView(FragmentActivity activity, View root)
    {
        super();
        init(activity, root);
        bindList();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * private methods
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    private ArrayList<MealListItem> buildItems()
    {
        ArrayList<MealListItem> list = new ArrayList<MealListItem>();
        // Assumes both meals and meal categories are cached and non-null. The fragment checks both
        // before creating this view.
        int size = CacheManager.getInstance().getMealItems().size();
        for (int i = 0; i < size; i++)
        {
            MealItem meal = CacheManager.getInstance().getMealItems().get(i);
            String id = meal.getMealCategoryId();

            // the title of the last category with a matching id is used
            int idSize = CacheManager.getInstance().getMealCategories().size();
            String subCatTitle = "";
            for (int k = 0; k < idSize; k++)
            {
                if (id.equals(CacheManager.getInstance().getMealCategories().get(k).getId()))
                {
                    subCatTitle = CacheManager.getInstance().getMealCategories().get(k).getTitle();
                }
            }
            // The position i is used as the item id, so ids follow list order rather than any
            // stored id.
            MealListItem item = new MealListItem(i, meal.getTitle(), meal.getImage(), subCatTitle, meal.getPrice(), meal.getDescription());
            list.add(item);
        }
        return list;
    }

    protected void init(FragmentActivity activity, View root)
    {
        this.activity = activity;
        this.container = (FrameLayout) root;
        // The inflated layout is added to the container at once. refresh relies on that parent
        // link to detect removal.
        this.inflatedView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_recycler_view, container, false);
        this.container.addView(this.inflatedView);

        this.swipeRefresh = (SwipeRefreshLayout) this.inflatedView.findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);

        this.recyclerView = (RecyclerView) this.inflatedView.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing of 5 dp between items, converted to pixels for the current display.
        this.recyclerView.addItemDecoration(new DividerItemDecoration((int) DisplayUtils.dpToPx(activity.getApplicationContext(), 5.0F)));
        this.layoutManager = new LinearLayoutManager(activity);
        this.layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    protected void bindList()
    {
        this.items = buildItems();

        // The adapter is reused when it is still attached. After a re-init the new RecyclerView
        // has no adapter, so the existing one is reattached with the rebuilt items.
        if (this.adapter != null && this.recyclerView.getAdapter() != null)
        {
            // update adapter data
            adapter.setMeals(this.items);
        }
        else
        {
            if (this.adapter == null)
            {
                this.adapter = new MealsAdapter(activity.getApplicationContext(), this.items);
            }
            else
            {
                adapter.setMeals(this.items);
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Swipe-to-refresh reloads meal categories only. The resulting event flow ends in refresh,
        // which stops the spinner.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CacheManager.getInstance().loadMealCategories(activity.getApplicationContext());
                    }
                });
            }
        });
    }

    public void clearContainer()
    {
        if (this.container != null)
        {
            this.container.removeAllViews();
        }
    }

    public void refresh(FragmentActivity activity, View root)
    {
        // Re-inits when the layout is not in this container: cleared, or the section's view is new.
        if (inflatedView == null || inflatedView.getParent() != root || swipeRefresh == null || recyclerView == null)
        {
            init(activity, root);
        }
        bindList();

        // Stops the swipe spinner after a reload has rebuilt the list.
        if(swipeRefresh != null && swipeRefresh.isRefreshing())
        {
            swipeRefresh.setRefreshing(false);
        }
    }
}
