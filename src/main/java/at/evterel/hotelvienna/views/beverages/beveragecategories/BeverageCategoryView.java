/*
 * Shows the cached beverage categories as rows of a swipe-to-refresh list placed inside a host
 * FrameLayout. The constructor and refresh both go through bindViews and then setupList, which
 * rebuilds the rows from CacheManager and reuses one CategoryAdapter. The items field maps each
 * visible row back to its index in the cached category list. A tap sends that index as the
 * "position" extra to BeveragesActivity or BeveragePdfActivity. A pull asks CacheManager to reload
 * the categories, and refresh switches the spinner off when it is called again.
 */
package at.evterel.hotelvienna.views.beverages.beveragecategories;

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
import at.evterel.hotelvienna.json.InvoiceItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import java.util.ArrayList;

public class BeverageCategoryView extends AbstractPlaceholder
{
    private FragmentActivity activity = null;
    private FrameLayout frameLayout = null;
    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView = null;
    private CategoryAdapter adapter = null;
    private ArrayList<CategoryItem> items = null;
    
    public BeverageCategoryView(FragmentActivity activity, View view)
    {
        bindViews(activity, view);
        
        setupList();
    }
    
    /**
     * Keeps a category only when its items value is a number above zero or it has a PDF. The row
     * number s counts up without gaps, while the last argument keeps the cache position. Example:
     * cached [A items "3", B items "" with no PDF, C items "0" with a PDF] gives rows A (0, index
     * 0) and C (1, index 2).
     */
    private ArrayList<CategoryItem> buildItems()
    {
        ArrayList<CategoryItem> list = new ArrayList<>();
        
        int count = CacheManager.getInstance().getBeverageCategories().size();
        
        int s = 0;
        
        for (int i = 0; i < count; i++)
        {
            InvoiceItem item = CacheManager.getInstance().getBeverageCategories().get(i);
            
            // A non-empty items value goes through Integer.valueOf, so it must be a decimal
            // integer string; the empty check comes first, so an empty value never reaches the
            // parse.
            if ((!item.getItems().equals("") && Integer.valueOf(item.getItems()).intValue() > 0) || !item.getPdf().equals(""))
            {
                list.add(new CategoryItem(s, item.getTitle(), "", item.getItems(), i));
                
                s++;
            }
        }
        
        return list;
    }
    
    /**
     * Stores the activity for later intents and requires the given view to be a FrameLayout, since
     * it is cast without a check.
     */
    protected void bindViews(FragmentActivity activity, View view)
    {
        this.activity = activity;
        frameLayout = (FrameLayout) view;
        // Inflates the layout and adds it to the given FrameLayout, so clearViews can later empty
        // it with removeAllViews.
        rootView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_list_view, frameLayout, false);
        frameLayout.addView(rootView);
        // Both widgets are looked up inside the freshly inflated layout, so after a rebind they
        // refer to the new views rather than the old ones.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.view_swipe_refresh_list_view_refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.view_swipe_refresh_list_view_list);
    }
    
    protected void setupList()
    {
        items = buildItems();
        
        // The adapter is swapped only while it is still attached; after a rebind the existing
        // adapter is reattached to the new ListView with the rebuilt items.
        if (adapter != null && listView.getAdapter() != null)
        {
            adapter.setItems(items);
        }
        else
        {
            if (adapter == null)
            {
                adapter = new CategoryAdapter(activity.getApplicationContext(), items);
            }
            else
            {
                adapter.setItems(items);
            }
            
            listView.setAdapter(adapter);
        }
        
        // The click listener is set again on every call and reads the items field, so it always
        // maps rows through the list built just above.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Turns the visible row position into the index within the cached beverage categories.
                int pos = BeverageCategoryView.this.items.get(position).index;
                
                InvoiceItem item = CacheManager.getInstance().getBeverageCategories().get(pos);
                
                Intent intent;
                
                // categories without a PDF show their beverages as a list
                if (item.getPdf().equals(""))
                {
                    intent = new Intent(activity.getApplicationContext(), BeveragesActivity.class);
                }
                else
                {
                    intent = new Intent(activity.getApplicationContext(), BeveragePdfActivity.class);
                }
                
                // Both target activities look the category up in the cache with this extra, which
                // is why pos and not the row position is sent.
                intent.putExtra("position", pos);
                
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
        // A pull only starts reloading the categories in CacheManager; the spinner keeps turning
        // until refresh is called, which stops it after rebuilding the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CacheManager.getInstance().loadBeverageCategories(activity.getApplicationContext());
                    }
                });
            }
        });
    }
    
    /**
     * Removes the inflated layout from the host; a later refresh then sees rootView without that
     * parent and inflates it again.
     */
    public void clearViews()
    {
        if (frameLayout != null)
        {
            frameLayout.removeAllViews();
        }
    }
    
    public void refresh(FragmentActivity activity, View view)
    {
        // Rebinds when the views were never bound or are not in this view, for example after
        // clearViews or when the section's view was created again.
        if (rootView == null || rootView.getParent() != view || swipeRefreshLayout == null || listView == null)
        {
            bindViews(activity, view);
        }
        
        setupList();
        
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
