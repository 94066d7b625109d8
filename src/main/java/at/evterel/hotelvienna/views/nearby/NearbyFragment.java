package at.evterel.hotelvienna.views.nearby;

import app.widget.ToastHelper;

import android.os.Bundle;
import android.view.View;

import at.evterel.hotelvienna.model.PoiList;
import at.evterel.hotelvienna.model.PoiCategoryList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.nearby.nearbycategory.NearbyCategoryView;
import at.evterel.hotelvienna.views.nearby.nearbyitems.NearbyItemsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chooses between a category view, when more than one POI category is cached, and a flat item view,
 * once both POI categories and POIs are cached.
 */
public class NearbyFragment extends EmptyFragment {

    private LoadingDialog loadingIndicator = null;
    private NearbyCategoryView categoryView = null;
    private NearbyItemsView itemView = null;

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
        // Results that arrive after onStop are not delivered; onStart registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadingIndicator = new LoadingDialog(getActivity());
        // With POI categories and POIs cached, refreshContent can draw right away. Otherwise
        // the load starts a chain: POI categories, then POIs, then refreshContent.
        if (CacheManager.getInstance().getPoiCategories() != null && CacheManager.getInstance().getPoiCategories().size() != 0 &&
                CacheManager.getInstance().getPois() != null && CacheManager.getInstance().getPois().size() != 0) {
            refreshContent();
        } else {
            loadingIndicator.show();
            CacheManager.getInstance().loadPoiCategories(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PoiCategoryList message) {
        if (message != null) {
            // A successful POI categories load triggers the POI load; its PoiList result is
            // what finally calls refreshContent.
            if (message.code.equals("0")) {
                CacheManager.getInstance().loadPois(getContext());
            } else {
                String text = ErrorMessages.getErrorMessage(getContext(), message.code);
                ToastHelper.showTextShort(getContext(), text);
                if (loadingIndicator != null && loadingIndicator.isShowing()) {
                    loadingIndicator.dismiss();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PoiList message) {
        if (message != null) {
            if (message.code.equals("0")) {
                // refreshContent checks both caches again, so an empty POI list leaves the
                // screen as it is.
                refreshContent();
            } else {
                String text = ErrorMessages.getErrorMessage(getContext(), message.code);
                ToastHelper.showTextShort(getContext(), text);
                if (loadingIndicator != null && loadingIndicator.isShowing()) {
                    loadingIndicator.dismiss();
                }
            }
        }
    }

    private void refreshContent() {
        // 1. only continue once both the POI categories and the POIs are loaded.
        if (CacheManager.getInstance().getPoiCategories() != null &&
                CacheManager.getInstance().getPoiCategories().size() > 0 &&
                CacheManager.getInstance().getPois() != null &&
                CacheManager.getInstance().getPois().size() > 0) {
            // 2. check size of the POI categories list and decide how to load
            if (CacheManager.getInstance().getPoiCategories().size() > 1) {
                // 3. load the category
                // 3a. clear all other views
                if (itemView != null) {
                    // Only one of the two views is kept, so switching modes clears the old
                    // container first.
                    itemView.clearContainer();
                    itemView = null;
                }
                if (categoryView == null) {
                    // first run
                    categoryView = new NearbyCategoryView(getActivity(), fragmentView);
                } else {
                    // second run
                    categoryView.reload(getActivity(), fragmentView);
                }
            } else {
                // 4. load the items
                // 4a. clear all other views
                if (categoryView != null) {
                    categoryView.clearContainer();
                    categoryView = null;
                }
                if (itemView == null) {
                    // first run
                    itemView = new NearbyItemsView(getActivity(), fragmentView);
                } else {
                    // second run
                    itemView.reload(getActivity(), fragmentView);
                }
            }
        }
        // 5. clear the loading indicator
        if (loadingIndicator != null && loadingIndicator.isShowing()) {
            loadingIndicator.dismiss();
        }
    }

    /**
     * Opens the map of whichever view matches the current POI category count. If that view was never
     * built, nothing happens.
     */
    public void openMap() {
        if (CacheManager.getInstance().getPoiCategories() != null &&
                CacheManager.getInstance().getPoiCategories().size() > 0 &&
                CacheManager.getInstance().getPois() != null &&
                CacheManager.getInstance().getPois().size() > 0) {
            // 2. check size of the POI categories list and decide how to load
            if (CacheManager.getInstance().getPoiCategories().size() > 1) {
                // open the map of whichever view is loaded
                if (categoryView != null) {
                    categoryView.openMap();
                }
            } else {
                if (itemView != null) {
                    itemView.openMap();
                }
            }
        }
    }
}
