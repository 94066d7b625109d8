/*
 * Shows one cached gallery's images as a list of rows of up to three images, picked by a gallery
 * index from the launching intent. onCreate reads the index and then calls setupList. setupList
 * fills the items through loadImages, which splits the image values with groupIntoRows and turns
 * each group into one GalleryItem, then hands them to a GalleryGridAdapter. A tap on an image
 * opens GalleryDetailsActivity with a transition from the tapped view, and back closes the screen
 * with a reverse slide.
 */
package at.evterel.hotelvienna.views.gallery.galleries;

import app.transition.TransitionLauncher;
import app.transition.TransitionOptions;
import app.util.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.GalleryGridAdapter;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.gallery.GalleryDetailsActivity;
import at.evterel.hotelvienna.views.gallery.list.GalleryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends ToolbarActivity {
    private ListView listView;
    private GalleryGridAdapter adapter;
    private List<GalleryItem> items = null;
    /**
     * Stays 0 when the intent has no position extra, and is sent on to the details screen.
     */
    private int galleryIndex = 0;
    /**
     * Holds the image names of the shown gallery after loading, or null if none were found.
     */
    private JSONArray rows = null;

    // Splits the list into rows of up to three entries
    private List<List<String>> groupIntoRows(List<String> items) {
        List<List<String>> rows = new ArrayList<>();
        List<String> currentRow = new ArrayList<>();

        // Example: seven values give rows [0,1,2], [3,4,5] and [6]; an empty list gives no rows,
        // and at i == 0 the empty first row is never added.
        for (int i = 0; i < items.size(); i++) {
            if (i % 3 == 0) {
                if (!currentRow.isEmpty()) {
                    rows.add(currentRow);
                }
                currentRow = new ArrayList<>();
            }
            currentRow.add(items.get(i));
        }

        // Adds the last, possibly short row, which the loop never closes.
        if (!currentRow.isEmpty()) {
            rows.add(currentRow);
        }

        return rows;
    }

    private void loadImages() {
        // A fresh list on each call; items added before an exception stay in it.
        items = new ArrayList<>();
        try {
            // The gallery index comes from the launching intent; an index out of range leaves the
            // list empty.
            Slide slide = CacheManager.getInstance().getGalleries().get(galleryIndex);
            String title = slide.getTitle();
            // The toolbar takes the gallery title here, as getToolbarTitle returns an empty string.
            toolbar.withSubtitle(title);
            JSONObject jsonObject = new JSONObject(slide.getImages());
            // Takes the values of all keys in names() order, or null for an object with no keys.
            rows = jsonObject.toJSONArray(jsonObject.names());
            List<String> imagePaths = new ArrayList<>();
            if(rows!=null) {
                for (int i = 0; i < rows.length(); i++) {
                    imagePaths.add(rows.getString(i));
                }
                List<List<String>> groupedRows = groupIntoRows(imagePaths);

                // Example: 7 images give 3 items, the last holding one image and two empty
                // strings.
                for (int i = 0; i < groupedRows.size(); i++) {
                    List<String> row = groupedRows.get(i);

                    if (row != null) {
                        // groupIntoRows caps rows at three, so this branch is a full row and the
                        // shorter branches can only be the last row.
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
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_gallery;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left/right slide reverses the right-to-left slide that the galleries list uses to
        // start this screen.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void setupList() {
        listView = findViewById(R.id.view_galleries_listView);
        loadImages();
        adapter = new GalleryGridAdapter(this,items);
        listView.setAdapter(adapter);
        adapter.setListener(new GalleryGridAdapter.GalleryImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                AppLogger.d(getClass(), "position:"+position);
                Intent intent  = new Intent(getApplicationContext(), GalleryDetailsActivity.class);
                // The details screen receives both the gallery index and the tapped image position.
                intent.putExtra("currentGallery", galleryIndex);
                intent.putExtra("position", position);
                // The transition starts from the tapped view's area, from its top-left corner over
                // its measured width and height.
                TransitionOptions options = TransitionOptions.fromView(GalleryActivity.this, view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                TransitionLauncher.startActivity(GalleryActivity.this, intent, options.toBundle());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position extra is the row tapped in the galleries list, which matches the gallery
        // index.
        galleryIndex = getIntent().getIntExtra("position", 0);
        // setupList looks up views and uses the toolbar and galleryIndex, so it runs after
        // super.onCreate and after the index is read.
        setupList();
    }
}
