package at.evterel.hotelvienna.views.messaging;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import at.evterel.hotelvienna.model.BeverageList;
import at.evterel.hotelvienna.model.FileEntry;
import at.evterel.hotelvienna.model.BeverageCategoryList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.beverages.beveragecategories.BeverageCategoryView;
import at.evterel.hotelvienna.views.list.SwipeListView;
import at.evterel.hotelvienna.views.meals.MealsPdfView;

import app.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one of three views for the beverage categories: a PDF view when there is exactly one entry with a
 * web URL, a swipe list for one entry without one, and the beverage category view for more than
 * one. Content arrives through EventBus results.
 */
public class BeveragesFragment extends EmptyFragment {

    public boolean loaded = false;

    private LoadingDialog loadingDialog = null;
    private BeverageCategoryView beverageView = null;
    private SwipeListView servicesView = null;
    private MealsPdfView detailView = null;

    /**
     * Only one of the three views exists at a time: the others are torn down before the chosen one
     * is created or refreshed. Nothing happens while beverage categories are null.
     */
    private void showSection() {
        if (CacheManager.getInstance().getBeverageCategories() != null) {
            if (CacheManager.getInstance().getBeverageCategories().size() > 1) {
                if (this.detailView != null) {
                    this.detailView.removeViews();
                    this.detailView = null;
                }
                if (this.servicesView != null) {
                    this.servicesView.removeViews();
                    this.servicesView = null;
                }
                if (this.beverageView == null){
                    this.beverageView = new BeverageCategoryView(getActivity(), fragmentView);
                } else {
                    this.beverageView.refresh(getActivity(), fragmentView);
                }
            } else {
                if (this.detailView != null) {
                    this.detailView.removeViews();
                    this.detailView = null;
                }
                if (this.beverageView != null) {
                    this.beverageView.clearViews();
                    this.beverageView = null;
                }
                if (servicesView == null){
                    this.servicesView = new SwipeListView(getActivity(), fragmentView);
                } else {
                    this.servicesView.refresh(getActivity(), fragmentView);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BeverageCategoryList data) {
        if (data != null) {
            // "0" is the success code. Any other code closes the dialog, shows a toast and leaves
            // the current view unchanged; a null code throws.
            if (data.code.equals("0")) {
                if (CacheManager.getInstance().getBeverageCategories() != null) {
                    // catch forward to pdf fragment if only one service exists
                    if (CacheManager.getInstance().getBeverageCategories().size() == 1 && Patterns.WEB_URL.matcher(CacheManager.getInstance().getBeverageCategories().get(0).getPdf()).matches()) {
                        // first close the dialog ...
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // ... then show the meals pdf view
                        if (this.beverageView != null) {
                            this.beverageView.clearViews();
                            this.beverageView = null;
                        }
                        if (this.servicesView != null) {
                            this.servicesView.removeViews();
                            this.servicesView = null;
                        }
                        if (this.detailView == null) {
                            this.detailView = new MealsPdfView(getActivity(), fragmentView);
                        } else {
                            this.detailView.refresh(getActivity(), fragmentView);
                        }
                    } else {
                        CacheManager.getInstance().loadBeverages(getContext());
                    }
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String errorMessage = ErrorMessages.getErrorMessage(getContext(),data.code);
                ToastHelper.showTextShort(getContext(), errorMessage);
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BeverageList data) {
        // the beverage view gets the hint to reload immediately if its visible,
        // no selection, just the content will be updated
        if(  loadingDialog!=null && loadingDialog.isShowing() ) {
            loadingDialog.dismiss();
        }

        if (data != null) {
            if (data.code.equals("0")) {
                showSection();
            } else {
                String errorMessage = ErrorMessages.getErrorMessage(getContext(),data.code);
                ToastHelper.showTextShort(getContext(), errorMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileEntry data) {
        if (data != null) {
            if (data.code.equals("0")) {
                // A downloaded file is only shown if the PDF view is active; otherwise the event
                // is dropped.
                if (this.detailView != null) {
                    this.detailView.showPdf(data.file);
                }
            } else {
                String errorMessage = ErrorMessages.getErrorMessage(getContext(),data.code);
                ToastHelper.showTextShort(getContext(), errorMessage);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Back from a stop with the loading dialog still shown: an answer that came meanwhile
            // was lost, so the beverage categories are asked for again, or, when cached, lead on as their
            // answer does.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (CacheManager.getInstance().getBeverageCategories() == null || CacheManager.getInstance().getBeverageCategories().size() == 0) {
                    CacheManager.getInstance().loadBeverageCategories(getContext());
                } else {
                    onMessageEvent(new BeverageCategoryList("0", CacheManager.getInstance().getBeverageCategories()));
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids registering twice; EventBus throws if the same subscriber is registered
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.loadingDialog = new LoadingDialog(getActivity());

        // With no cached beverage categories, loading starts and the view is chosen later from the result
        // events.
        if (CacheManager.getInstance().getBeverageCategories() == null || CacheManager.getInstance().getBeverageCategories().size() == 0) {
            loadingDialog.show();
            CacheManager.getInstance().loadBeverageCategories(getContext());
        } else {
            if (CacheManager.getInstance().getBeverageCategories() != null && CacheManager.getInstance().getBeverageCategories().size() == 1 && Patterns.WEB_URL.matcher(CacheManager.getInstance().getBeverageCategories().get(0).getPdf()).matches()) {
                if (this.detailView == null) {
                    this.detailView = new MealsPdfView(getActivity(), fragmentView);
                } else {
                    this.detailView.refresh(getActivity(), fragmentView);
                }
            } else {
                // Beverages already cached means no reload is needed, so the section view is built at
                // once.
                if (CacheManager.getInstance().getBeverages() == null || CacheManager.getInstance().getBeverages().size() == 0) {
                    loadingDialog.show();
                    CacheManager.getInstance().loadBeverages(getContext());
                } else {
                    showSection();
                }
            }
        }
    }

}
