/*
 * Shows the images of the first cached gallery as a list of rows of up to three images, inflated
 * into a container view supplied by the caller. The constructor inflates the layout with initViews
 * and then fills it with setupAdapter, which builds rows through loadItems and groupIntoRows.
 * refresh inflates again only when the layout has left the given container, then reloads the rows
 * and stops a running swipe spinner. clear empties the container, so the next refresh inflates
 * anew. The adapter is kept across inflations and only receives new items.
 */
package at.evterel.hotelvienna.views.gallery.list;

import app.transition.TransitionLauncher;
import app.transition.TransitionOptions;
import app.util.AppLogger;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.GalleryGridAdapter;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.gallery.GalleryDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryListView extends AbstractPlaceholder {
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Rebuilt from the cache on every setupAdapter call.
     */
    private List<GalleryItem> items;
    /**
     * Created once and kept, even when the ListView is inflated again.
     */
    private GalleryGridAdapter adapter;

    public GalleryListView(FragmentActivity activity, View containerView) {
        initViews(activity, containerView);
        setupAdapter();
    }

    // Splits the list into rows of up to three entries
    private List<List<String>> groupIntoRows(List<String> items) {
        List<List<String>> rows = new ArrayList<>();
        List<String> currentRow = new ArrayList<>();
        // Example: values a to e give rows [a,b,c] and [d,e].
        for (int i = 0; i < items.size(); i++) {
            if (i % 3 == 0) {
                if (!currentRow.isEmpty()) {
                    rows.add(currentRow);
                }
                currentRow = new ArrayList<>();
            }
            currentRow.add(items.get(i));
        }
        if (!currentRow.isEmpty()) {
            rows.add(currentRow);
        }
        return rows;
    }

    private List<GalleryItem> loadItems() {
        List<GalleryItem> items = new ArrayList<>();
        try {
            // With no cached gallery this get throws; the catch logs it and the list comes back
            // empty.
            Slide slide = CacheManager.getInstance().getGalleries().get(0);
            // The values under the images object's keys are the image URLs the rows load; an empty
            // object gives null names, so no items.
            JSONObject jsonObject = new JSONObject(slide.getImages());
            JSONArray names = jsonObject.toJSONArray(jsonObject.names());
            List<String> imagePaths = new ArrayList<>();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    imagePaths.add(names.getString(i));
                }
                List<List<String>> rows = groupIntoRows(imagePaths);
                // Each row of up to three values becomes one item, and a short last row is padded
                // with empty strings, so [d,e] gives d, e and an empty third cell.
                for (int i = 0; i < rows.size(); i++) {
                    List<String> row = rows.get(i);

                    if (row != null) {
                        if (row.size() >= 3) {
                            items.add(new GalleryItem(i, i, row.get(0), row.get(1), row.get(2)));
                        } else if (row.size() == 2) {
                            items.add(new GalleryItem(i, i, row.get(0), row.get(1), ""));
                        } else if (row.size() == 1) {
                            items.add(new GalleryItem(i, i, row.get(0), "", ""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Items added before a failure are kept and returned.
        return items;
    }

    @Override
    protected void initViews(FragmentActivity parentActivity, View containerView) {
        activity = parentActivity;
        container = (FrameLayout) containerView;
        //Inflate the layout and add it to the container
        rootView = LayoutInflater.from(parentActivity.getApplicationContext()).inflate(R.layout.view_galleries, container, false);
        // The layout was inflated with attachToRoot false, so it is added here, and its parent
        // becomes this container, which refresh checks.
        container.addView(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.view_galleries_swipe_refresh_layout);
        listView = rootView.findViewById(R.id.view_galleries_listView);
        // Zero divider height keeps the grid rows flush against each other.
        listView.setDividerHeight(0);
    }

    protected void setupAdapter() {
        items = loadItems();
        // When both are set, the current ListView already shows this adapter, so only the items
        // change.
        if(adapter!=null && listView.getAdapter()!=null) {
            adapter.setItems(items);
        } else {
            if (adapter == null) {
                adapter = new GalleryGridAdapter(activity.getApplicationContext(), items);
            } else {
                // a newly inflated list gets the kept adapter with the rebuilt rows
                adapter.setItems(items);
            }
            listView.setAdapter(adapter);
        }
        // The image click listener is set again on every call, after the adapter exists in all
        // three branches.
        adapter.setListener(new GalleryGridAdapter.GalleryImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                AppLogger.d(getClass(), "position:" + position );
                Intent intent  = new Intent(activity.getApplicationContext(), GalleryDetailsActivity.class);
                // This view always opens the first gallery.
                intent.putExtra("currentGallery", 0);
                intent.putExtra("position", position );
                // The transition starts from the tapped view's area, from its top-left corner over
                // its measured size.
                TransitionOptions options = TransitionOptions.fromView(activity, view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                TransitionLauncher.startActivity(activity, intent, options.toBundle());
            }
        });
    }


    public void clear() {
        // Removes every child of the container, not only this view's layout.
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void refresh(FragmentActivity parentActivity, View containerView) {
        // Views are rebuilt only when the layout is not in this container, for example after clear
        // or when the section's view was created again.
        if (rootView == null
                || rootView.getParent() != containerView
                || swipeRefreshLayout == null
                || listView == null){
            initViews(parentActivity, containerView);
        }
        setupAdapter();
        // Stops only a running spinner, so a refresh called without a swipe changes nothing here.
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
