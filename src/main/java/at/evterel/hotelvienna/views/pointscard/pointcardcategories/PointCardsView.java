package at.evterel.hotelvienna.views.pointscard.pointcardcategories;

import app.util.DisplayUtils;
import app.widget.DividerItemDecoration;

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
import at.evterel.hotelvienna.views.pointscard.PointCardsMapActivity;

import java.util.ArrayList;

public class PointCardsView extends AbstractPlaceholder {

    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View rootView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private CategoryRecyclerAdapter adapter = null;
    private ArrayList<CategoryItem> cardItems = null;


    public PointCardsView(FragmentActivity activity, View view) {
        super();

        initViews(activity, view);
        setupAdapter();
    }

    private ArrayList<CategoryItem> buildItems() {
        PointCardSummary d;

        ArrayList<CategoryItem> items = new ArrayList<>();
        int sz = CacheManager.getInstance().getCardVoucherCategories().size();
        int pos = 0;
        for (int i = 0; i < sz; i++) {
            d = CacheManager.getInstance().getCardVoucherCategories().get(i);
            // Only categories with at least one point card are listed. The count string must parse
            // as an integer.
            if (Integer.valueOf(d.getPointCards()) > 0) {
                // pos numbers only the visible rows, while i keeps the index into the full category
                // cache. PointCardsActivity needs i to find the category.
                items.add(new CategoryItem(pos, d.getTitle(), "", d.getPointCards(), i));
                pos++;
            }
        }

        return items;
    }

    protected void initViews(FragmentActivity activity, View view) {
        this.activity = activity;
        container = (FrameLayout) view;

        // The layout is inflated and then added to the container, so rootView is the layout, whose
        // parent is the container until clearViews removes it.
        rootView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_recycler_view, container, false);
        container.addView(rootView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.view_swipe_refresh_recycler_view_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int offset = (int) (DisplayUtils.dpToPx(activity.getApplicationContext(), 6));
        recyclerView.addItemDecoration(new DividerItemDecoration(offset));

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void openMap() {
        Intent intent = new Intent(activity.getApplicationContext(), PointCardsMapActivity.class);
        intent.putExtra("showAll", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void setupAdapter() {
        cardItems = buildItems();

        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setItems(cardItems);
        } else {
            if (adapter == null) {
                adapter = new CategoryRecyclerAdapter(activity.getApplicationContext(), cardItems);
            } else {
                // Views inflated again get the kept adapter, which then shows the rebuilt rows.
                adapter.setItems(cardItems);
            }

            recyclerView.setAdapter(adapter);
        }

        // The click listener is set only once, though setupAdapter runs again on every reload.
        if (adapter.getListener() == null) {
            adapter.setListener(new CategoryRecyclerAdapter.CategoryItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The row's stored cache index is sent, not the adapter position, because
                    // hidden categories shift the two apart.
                    int selectedPosition = cardItems.get(position).index;

                    Intent intent = new Intent(activity.getApplicationContext(), PointCardsActivity.class);
                    intent.putExtra("position", selectedPosition);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        // Pull-to-refresh reloads the categories. reload() then rebuilds the list and stops the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CacheManager.getInstance().loadCardVoucherCategories(activity.getApplicationContext());
            }
        });
    }

    public void clearViews() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void reload(FragmentActivity activity, View view) {
        // The views are inflated again only when they are missing or no longer in this container,
        // for example after clearViews removed them or when the section gets a new view.
        if (rootView == null || rootView.getParent() != view || refreshLayout == null || recyclerView == null) {
            initViews(activity, view);
        }

        setupAdapter();

        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
