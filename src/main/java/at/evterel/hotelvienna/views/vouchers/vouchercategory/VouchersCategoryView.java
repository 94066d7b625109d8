package at.evterel.hotelvienna.views.vouchers.vouchercategory;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.CategoryRecyclerAdapter;
import at.evterel.hotelvienna.model2.CategoryItem;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.vouchers.VouchersMapActivity;

import app.widget.DividerItemDecoration;
import app.util.AppLogger;
import app.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Lists the voucher categories from the cached categories inside a container view owned by the host
 * activity. Tapping a category opens VouchersActivity for that category.
 */
public class VouchersCategoryView extends AbstractPlaceholder
{
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View rootView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private CategoryRecyclerAdapter adapter = null;


    private ArrayList<CategoryItem> items;



    // ====================================================================
    // constructor

    public VouchersCategoryView(FragmentActivity activity, View container)
    {
        assignViews(activity, container);
        prepareViews();
    }


    // ====================================================================
    // public

    public void openAllVouchersMap() {
        Intent intent = new Intent(activity.getApplicationContext(), VouchersMapActivity.class);
        intent.putExtra("showAll", true);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    // ====================================================================
    // protected

    protected void assignViews(FragmentActivity activity, View container)
    {
        AppLogger.e("assignViews!!");
        this.activity = activity;
        this.container = (FrameLayout)container;
        // The layout is inflated and then added to the container. clearViews removes it again, and
        // showViews then re-inflates it because rootView is no longer in the container.
        this.rootView = LayoutInflater.from( activity.getApplicationContext() ).inflate(R.layout.view_swipe_refresh_recycler_view, this.container,false);
        this.container.addView(this.rootView);

        refreshLayout = rootView.findViewById( R.id.view_swipe_refresh_recycler_view_refresh_layout );
        recyclerView = rootView.findViewById( R.id.view_swipe_refresh_recycler_view_list );

        // improve performance if you know that changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration divider = new DividerItemDecoration((int)DisplayUtils.dpToPx(activity.getApplicationContext(), 6.0F) );
        recyclerView.addItemDecoration( divider );

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Prepares views before showing these
     */
    protected void prepareViews()
    {
        AppLogger.e("prepareViews!!");
        items = buildCategoryItems();

        if(adapter != null && recyclerView.getAdapter() != null) {
            adapter.setItems(items);

        } else {
            if(adapter == null) {
                adapter = new CategoryRecyclerAdapter(activity.getApplicationContext(), items);
            } else {
                // Views assigned again get the kept adapter, which then shows the rebuilt rows.
                adapter.setItems(items);
            }
            recyclerView.setAdapter(adapter);
        }

        // The listener is set only once for each adapter. Because it reads the items field, it
        // always uses the latest built list.
        if(adapter.getListener() == null) {
            adapter.setListener(new CategoryRecyclerAdapter.CategoryItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The category index is passed instead of the row, because empty categories are
                    // skipped. For example, if categories 0 and 2 have vouchers, row 1 opens category
                    // 2.
                    int vID = items.get(position).index;
                    Intent intent = new Intent(activity.getApplicationContext(), VouchersActivity.class);
                    intent.putExtra("position", vID);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Only starts a reload. The refresh indicator is stopped in showViews once the
                // views are shown again.
                CacheManager.getInstance().loadCardVoucherCategories(activity.getApplicationContext());
            }
        });
    }

    /**
     * Removes all views from the container
     */
    public void clearViews()
    {
        if (this.container != null) {
            this.container.removeAllViews();
        }
    }


    /**
     * Shows views by assigning and preparing these
     *
     * @param activity      FragmentActivity - the hosting activity
     * @param container     View - the container for the inflated layout
     */
    public void showViews(FragmentActivity activity, View container)
    {
        AppLogger.e("showViews!!");
        //Just Re-Assign views if necessary
        if (this.rootView == null || this.rootView.getParent() != container || this.refreshLayout == null || this.recyclerView == null)
        {
            assignViews(activity, container);
        }

        prepareViews();

        // Stop a running refresh indicator
        if(this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
    }


    // ====================================================================
    // private

    private ArrayList<CategoryItem> buildCategoryItems()
    {
        // Only categories that contain vouchers are listed
        ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();

        for(int i = 0, il = CacheManager.getInstance().getCardVoucherCategories().size(), add = 0; i< il; i++)
        {
            PointCardSummary summary = CacheManager.getInstance().getCardVoucherCategories().get(i);
            // getVouchers must be an integer string. A non-numeric value throws
            // NumberFormatException here, and a category with a count of 0 or less is skipped.
            if(Integer.valueOf(summary.getVouchers()) > 0) {
                // add is the row among the listed categories, while i is the category index used
                // later to open the category.
                list.add(new CategoryItem(add, summary.getTitle(), "", summary.getVouchers(), i));
                add++;
            }
        }

        return list;
    }




}
