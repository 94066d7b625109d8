package at.evterel.hotelvienna.views.recommendation;

import app.widget.ToastHelper;

import android.os.Bundle;
import android.view.View;

import at.evterel.hotelvienna.model.RecommendationCategoryList;
import at.evterel.hotelvienna.model.HotelList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.recommendation.items.RecommendationListView;
import at.evterel.hotelvienna.views.recommendation.recommendationcategories.RecommendationCategoriesView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the categories view when the cached recommendation categories list has more than one entry, otherwise a flat
 * item list. It loads the recommendation categories and then the recommendations, in that order, through EventBus events.
 */
public class RecommendationFragment extends EmptyFragment {
    private LoadingDialog loadingDialog = null;
    private RecommendationCategoriesView categoriesView = null;
    private RecommendationListView itemsView = null;

    /**
     * Runs only when both caches are non-empty; otherwise neither view is built, but the loading
     * dialog is still closed.
     */
    private void refreshContent() {
        if (CacheManager.getInstance().getRecommendationCategories() != null && CacheManager.getInstance().getRecommendationCategories().size() > 0 &&
                CacheManager.getInstance().getRecommendations() != null && CacheManager.getInstance().getRecommendations().size() > 0) {
            if(CacheManager.getInstance().getRecommendationCategories().size() > 1) {
                // Only one of the two views exists at a time; the other is released first, so a
                // change in the category count swaps the view.
                if(itemsView != null) {
                    itemsView.removeViews();
                    itemsView = null;
                }

                if(categoriesView == null) {
                    categoriesView = new RecommendationCategoriesView(getActivity(), fragmentView);
                }
                else {
                    // Reuses the existing view and binds it to the current activity and root view
                    // after the view is recreated.
                    categoriesView.refresh(getActivity(), fragmentView);
                }
            }
            else {
                if(categoriesView != null) {
                    categoriesView.removeViews();
                    categoriesView = null;
                }

                if(itemsView == null) {
                    itemsView = new RecommendationListView(getActivity(), fragmentView);
                }
                else {
                    itemsView.refresh(getActivity(), fragmentView);
                }
            }
        }

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecommendationCategoryList event) {
        if(event != null) {
            // A successful first load chains into the recommendations load, and that load's HotelList
            // event then triggers refreshContent. On error the dialog closes with the toast.
            if(event.code.equals("0")) {
                CacheManager.getInstance().loadRecommendations(getContext());
            }
            else {
                String error = ErrorMessages.getErrorMessage(getContext(), event.code);
                ToastHelper.showTextShort(getContext(), error);
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HotelList event) {
        if(event != null) {
            if(event.code.equals("0")) {
                refreshContent();
            }
            else {
                String error = ErrorMessages.getErrorMessage(getContext(), event.code);
                ToastHelper.showTextShort(getContext(), error);
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration happens here, before the first load, and again in onStart; unregistration
        // in onStop.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadingDialog = new LoadingDialog(getActivity());

        // Loads whichever cache is still empty, recommendation categories before recommendations; only when both are filled
        // is the content built directly.
        if (CacheManager.getInstance().getRecommendationCategories() == null || CacheManager.getInstance().getRecommendationCategories().size() == 0) {
            loadingDialog.show();
            CacheManager.getInstance().loadRecommendationCategories(getContext());
        } else {
            if (CacheManager.getInstance().getRecommendations() == null || CacheManager.getInstance().getRecommendations().size() == 0) {
                loadingDialog.show();
                CacheManager.getInstance().loadRecommendations(getContext());
            } else {
                refreshContent();
            }
        }
    }

    /**
     * Uses the same size rule as refreshContent to decide which of the two views opens its map.
     */
    public void openMap() {
        if (CacheManager.getInstance().getRecommendationCategories() != null && CacheManager.getInstance().getRecommendationCategories().size() > 0) {
            if(CacheManager.getInstance().getRecommendationCategories().size() > 1) {
                if(categoriesView != null) {
                    categoriesView.openMap();
                }
            }
            else {
                if(itemsView != null) {
                    itemsView.openMap();
                }
            }
        }
    }
}
