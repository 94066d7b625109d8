/*
 * Shows the cached beverages in a vertical RecyclerView inside a SwipeRefreshLayout that is
 * inflated into the given container. initViews has to run before updateList, because updateList
 * uses the recycler and refresh layout it creates. updateList rebuilds the items from the cache
 * and either hands them to the attached adapter or attaches an adapter. A pull gesture only asks
 * CacheManager to reload the beverage categories, and the spinner keeps turning until refresh is
 * called, which rebuilds the views if needed, updates the list and stops the spinner.
 */
package at.evterel.hotelvienna.views.list;

import app.util.DisplayUtils;

import app.widget.DividerItemDecoration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.BeverageAdapter;
import at.evterel.hotelvienna.items.BeverageListItem;
import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import java.util.ArrayList;

/**
 * Placeholder listing the cached beverages as beverage items in a pull-to-refresh list.
 */
public class SwipeListView extends AbstractPlaceholder {

	private FragmentActivity activity = null;
	private FrameLayout container = null;

	private View inflatedView = null;
	private SwipeRefreshLayout refreshLayout = null;
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	private BeverageAdapter adapter = null;
	private ArrayList<BeverageListItem> items = null; 

	
	public SwipeListView( FragmentActivity activity, View container ) {
	
		initViews(activity, container);
		updateList();		
	}
	
	/**
	 * Builds one item per cached beverage, using the beverage's list position as the item id. The category
	 * title is found by matching the beverage category id against the beverage categories' ids; with
	 * several matches the last one wins, and with none the title stays empty.
	 */
	private ArrayList<BeverageListItem> buildItems(){
		
		ArrayList<BeverageListItem> result = new ArrayList<BeverageListItem>();
		
		// Beverages and categories are read from the cache through each getter call, so a cache
		// update during the loop is seen by later iterations.
		for( int i=0, c=CacheManager.getInstance().getBeverages().size(); i<c; i++ ){
							
			BeverageItem item = CacheManager.getInstance().getBeverages().get(i);
			
			// resolve the category title for the beverage's category id
			String trid = item.getBeverageCategoryId();
			String categoryName = "";
			for( int j=0, d=CacheManager.getInstance().getBeverageCategories().size(); j<d; j++ ){				
				
				// For example, a beverage with category id "7" and category ids "3" and "7" gets
				// the title of the second category.
				if( trid.equals(CacheManager.getInstance().getBeverageCategories().get(j).getId()) )
					categoryName = CacheManager.getInstance().getBeverageCategories().get(j).getTitle();				
			}
						
			BeverageListItem b = new BeverageListItem( i, item.getTitle(), item.getImage(), categoryName, item.getPrice(), item.getDescription());
			result.add(b);			
		}		
		
		return result;		
	}

	@Override
	protected void initViews(FragmentActivity activity, View container) {
				
		this.activity = activity;
		this.container = (FrameLayout)container;

		// With attachToRoot true, the layout is added to the container and inflate returns the
		// container itself, so inflatedView is that FrameLayout and the lookups below search
		// within it.
		inflatedView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_recycler_view, this.container, true);
		refreshLayout = (SwipeRefreshLayout) inflatedView.findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);

		recyclerView = (RecyclerView) inflatedView.findViewById(R.id.view_swipe_refresh_recycler_view_list );
		recyclerView.setHasFixedSize(true);

		RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

		recyclerView.setItemAnimator(itemAnimator);
		// The divider size is the 5.0 value passed through DisplayUtils.dpToPx, truncated to an
		// int by the cast.
		recyclerView.addItemDecoration(new DividerItemDecoration((int)DisplayUtils.dpToPx(activity.getApplicationContext(), 5.0F)));

		layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layoutManager);			
	}

	protected void updateList(){

		items = buildItems();
		
		// A RecyclerView that was just created by initViews has no adapter, so the existing
		// adapter is attached to it rather than updated through setItems.
		if( adapter != null && recyclerView.getAdapter()!= null)
			adapter.setItems(items);
		else{			

			if( adapter == null )
				adapter = new BeverageAdapter( activity.getApplicationContext(), items ); 
	
			recyclerView.setAdapter(adapter);
		}
		
		// The listener is set again on every update and replaces the earlier one.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			
			@Override
			public void onRefresh() {
								
				// The pull only requests a category reload; the refresh indicator stays on until
				// refresh() clears it.
				activity.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						CacheManager.getInstance().loadBeverageCategories(activity.getApplicationContext());						
					}					
				});					
			}
		});		
	}


	public void removeViews() {
		// Removes everything from the container, including the inflated list layout.
		if( container!=null )
			container.removeAllViews();
	}

	public void refresh(FragmentActivity activity, View container) {

		// inflatedView is the container (see initViews), so the views are rebuilt when none were
		// made yet or when the container has no parent.
		if( inflatedView==null || inflatedView.getParent() == null || refreshLayout == null || recyclerView==null )
			initViews(activity, container);

		updateList();

		if( refreshLayout!=null ){
	
			// Stops the spinner that the pull gesture started, once the list has been rebuilt.
			if( refreshLayout.isRefreshing() )
				refreshLayout.setRefreshing(false);
		}
	}

}
