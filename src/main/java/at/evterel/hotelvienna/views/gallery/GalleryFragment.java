package at.evterel.hotelvienna.views.gallery;

import app.widget.ToastHelper;

import android.os.Bundle;
import android.view.View;

import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.model.ImageList;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.gallery.galleries.GalleriesListView;
import at.evterel.hotelvienna.views.gallery.list.GalleryListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the cached galleries either as a gallery overview when there are several, or as one image
 * list when there is exactly one, and swaps between the two when the count changes.
 */
public class GalleryFragment extends EmptyFragment {

    private LoadingDialog progressHelper = null;

    private GalleriesListView multiGalleryView = null;
    private GalleryListView singleGalleryView = null;

    /**
     * Null or empty galleries leave the current view untouched; only the progress handling below
     * still runs.
     */
    private void updateGalleries(ArrayList<Slide> galleries) {
        if (galleries != null && galleries.size() > 0) {
            if (galleries.size() > 1) {
                // clear single view
                if (singleGalleryView != null) {
                    singleGalleryView.clear();
                    singleGalleryView = null;
                }

                // create multi
                if (multiGalleryView == null) {
                    multiGalleryView = new GalleriesListView(getActivity(), fragmentView);
                } else {
                    multiGalleryView.refresh(getActivity(), fragmentView);
                }
            } else {
                // clear multi view
                if (multiGalleryView != null) {
                    multiGalleryView.clearContainer();
                    multiGalleryView = null;
                }

                // create single
                if (singleGalleryView == null) {
                    singleGalleryView = new GalleryListView(getActivity(), fragmentView);
                } else {
                    singleGalleryView.refresh(getActivity(), fragmentView);
                }
            }
        }

        // hide progress
        if (progressHelper != null && progressHelper.isShowing()) {
            progressHelper.dismiss();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageList event) {
        if (event != null) {
            // Code "0" means success; any other code is turned into an error toast.
            if (event.code.equals("0")) {
                // load gallery
                updateGalleries(event.images);
            } else {
                // hide progress
                if (progressHelper != null && progressHelper.isShowing()) {
                    progressHelper.dismiss();
                }

                // show toast
                String msg = ErrorMessages.getErrorMessage(getContext(), event.code);
                ToastHelper.showTextShort(getContext(), msg);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister in onStop so that events arriving while the fragment is stopped are not
        // delivered; registration is restored in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register before triggering loadGalleries so the resulting ImageList event is received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // progress helper
        progressHelper = new LoadingDialog(getActivity());

        // load gallery details
        if (CacheManager.getInstance().getGalleries() == null || CacheManager.getInstance().getGalleries().size() == 0) {
            // present loading view
            if (progressHelper != null && !progressHelper.isShowing()) {
                progressHelper.show();
            }

            // load data
            CacheManager.getInstance().loadGalleries(getContext());
        } else {
            // load gallery
            updateGalleries(CacheManager.getInstance().getGalleries());
        }
    }

}
