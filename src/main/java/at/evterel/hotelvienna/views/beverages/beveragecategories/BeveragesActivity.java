/*
 * Lists the beverages that belong to one cached category in a vertical RecyclerView. onCreate
 * looks up the category and sets it as the toolbar subtitle. It then binds, configures and fills
 * the RecyclerView in that order, since setupRecycler and refreshAdapter both use recyclerView and
 * buildBeverages reads category. refreshAdapter rebuilds the filtered list from CacheManager on
 * each call and reuses one BeverageAdapter.
 */
package at.evterel.hotelvienna.views.beverages.beveragecategories;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.DividerItemDecoration;
import app.util.DisplayUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.BeverageAdapter;
import at.evterel.hotelvienna.items.BeverageListItem;
import at.evterel.hotelvienna.json.BeverageItem;
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

import java.util.ArrayList;

/**
 * Lists the beverages of the category chosen by the "position" extra, which indexes the cached
 * beverage categories.
 */
public class BeveragesActivity extends ToolbarActivity
{
    
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private BeverageAdapter adapter = null;
    private ArrayList<BeverageListItem> beverages = null;
    private int position = 0;
    private InvoiceItem category = null;
    
    private void bindViews()
    {
        recyclerView = (RecyclerView) findViewById(R.id.view_meals_recycler_view);
    }
    
    /**
     * Keeps only the cached beverages whose category id equals the selected category's id; the list is
     * empty when none match.
     */
    private ArrayList<BeverageListItem> buildBeverages()
    {
        ArrayList<BeverageListItem> list = new ArrayList<>();
        
        int count = CacheManager.getInstance().getBeverages().size();
        
        for (int i = 0; i < count; i++)
        {
            BeverageItem item = CacheManager.getInstance().getBeverages().get(i);
            
            String categoryId = item.getBeverageCategoryId();
            
            // Comparing from the category side means a beverage with a null category id is simply
            // skipped.
            if (category.getId().equals(categoryId))
            {
                // Each row carries the selected category's title, so every row in this list shows
                // the same category name.
                String title = category.getTitle();
                
                // Stores the index into the full beverages list rather than into the filtered list, so
                // the item can be looked up again in the cache.
                list.add(new BeverageListItem(i, item.getTitle(), item.getImage(), title, item.getPrice(), item.getDescription()));
            }
        }
        
        return list;
    }
    
    /**
     * While the adapter is attached, only its items are swapped; otherwise the adapter is created
     * on first use and attached to recyclerView.
     */
    private void refreshAdapter()
    {
        beverages = buildBeverages();
        
        if (adapter != null && recyclerView.getAdapter() != null)
        {
            adapter.setItems(beverages);
        }
        else
        {
            if (adapter == null)
            {
                adapter = new BeverageAdapter(getApplicationContext(), beverages);
            }
            
            recyclerView.setAdapter(adapter);
        }
    }
    
    private void setupRecycler()
    {
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size, so it
        // can skip relayouting itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration gets 10 dp converted to pixels and cast to int.
        recyclerView.addItemDecoration(new DividerItemDecoration((int) DisplayUtils.dpToPx(getApplicationContext(), 10.0F)));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }
    
    @Override
    protected String getToolbarTitle()
    {
        return getString(R.string.str_beverages);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.view_meals;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        if (intent != null)
        {
            // A missing extra falls back to 0, the first cached category; an index past the end of
            // the list throws from get.
            position = intent.getIntExtra("position", 0);
            
            category = CacheManager.getInstance().getBeverageCategories().get(position);
            
            toolbar.withSubtitle(category.getTitle());
            
            bindViews();
            
            setupRecycler();
            
            refreshAdapter();
        }
    }
}
