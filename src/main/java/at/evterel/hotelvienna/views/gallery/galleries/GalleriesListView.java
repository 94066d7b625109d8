package at.evterel.hotelvienna.views.gallery.galleries;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.GalleriesAdapter;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleriesListView extends AbstractPlaceholder {
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ArrayList<GalleriesItem> items;
    private GalleriesAdapter adapter;

    public GalleriesListView(FragmentActivity activity, View containerView) {
        initViews(activity, containerView);
        setupAdapter();
    }

    /**
     * Builds one entry per cached gallery, in cache order, so list positions match gallery indexes.
     */
    private ArrayList<GalleriesItem> loadItems() {
        ArrayList<GalleriesItem> items = new ArrayList<>();
        Slide slide = null;
        int galleryCount = CacheManager.getInstance().getGalleries().size();
        for(int index = 0; index < galleryCount; index++) {
            slide = CacheManager.getInstance().getGalleries().get(index);
            String title = slide.getTitle();
            String text = slide.getText();
            String image1 = "";
            String image3 = "";
            String image2 = "";
            // Up to three preview images; values read before a failure are kept
            try {
                JSONObject jsonObject = new JSONObject(slide.getImages());
                // With no image keys, names is null and the exception leaves all three images
                // empty.
                JSONArray names = jsonObject.toJSONArray(jsonObject.names());
                if (names.length() >= 3) {
                    image1 = names.getString(0);
                    image2 = names.getString(1);
                    image3 = names.getString(2);
                } else if (names.length() == 2) {
                    image1 = names.getString(0);
                    image2 = names.getString(1);
                } else if (names.length() == 1) {
                    image1 = names.getString(0);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            // An entry is added even when reading the images failed, keeping positions aligned
            // with galleries.
            items.add(new GalleriesItem(index, title, text, image1, image2, image3));
        }
        return items;
    }

    @Override
    protected void initViews(FragmentActivity parentActivity, View containerView) {
        activity = parentActivity;
        container = (FrameLayout) containerView;
        //Inflate the layout and add it to the container
        rootView = LayoutInflater.from(parentActivity.getApplicationContext()).inflate(R.layout.view_galleries, container, false);
        container.addView(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.view_galleries_swipe_refresh_layout);
        listView = rootView.findViewById(R.id.view_galleries_listView);
    }

    protected void setupAdapter() {
        items = loadItems();
        // Reuses the adapter while it is still attached, otherwise attaches the existing or a new
        // one.
        if(adapter!=null && listView.getAdapter()!=null) {
            adapter.setItems(items);
        } else {
            if(adapter==null) {
                adapter = new GalleriesAdapter(activity.getApplicationContext(), items);
            } else {
                // a newly inflated list gets the kept adapter with the rebuilt rows
                adapter.setItems(items);
            }
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity.getApplicationContext(), GalleryActivity.class);
                // The row position is sent as the gallery index read by GalleryActivity.
                intent.putExtra("position", position);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // A swipe only starts reloading galleries; the spinner is stopped later in refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.getInstance().loadGalleries(activity.getApplicationContext());
                    }
                });
            }
        });
    }

    public void clearContainer() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void refresh(FragmentActivity parentActivity, View containerView) {
        // Views are rebuilt only when the layout is not in this container, for example after
        // clearContainer or when the section's view was created again.
        if (rootView == null
                || rootView.getParent() != containerView
                || swipeRefreshLayout == null
                || listView == null){
            initViews(parentActivity, containerView);
        }
        setupAdapter();
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
