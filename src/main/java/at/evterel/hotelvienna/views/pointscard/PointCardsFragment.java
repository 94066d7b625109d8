package at.evterel.hotelvienna.views.pointscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.widget.ToastHelper;

import at.evterel.hotelvienna.model.StampRedemption;
import at.evterel.hotelvienna.model.CardVoucherCategoryList;
import at.evterel.hotelvienna.model.PointCardList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.pointscard.list.PointCardListFragment;
import at.evterel.hotelvienna.views.pointscard.pointcardcategories.PointCardsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows either a category overview or a single-category card list in the root view. It waits until
 * categories and point cards are both cached, so that loading is chained categories, then point cards,
 * then the view.
 */
public class PointCardsFragment extends EmptyFragment {

    // views and variables
    private LoadingDialog loadingDialog = null;
    private PointCardsView categoriesView = null;
    private PointCardListFragment listFragment = null;

    /*
     * Updates the view with PointCardsView or PointCardListFragment, depending on how many pointcard categories are cached.
     * PointCardsView is used for more than one category, PointCardListFragment for a single category.
     */
    private void updateView() {
        // The view is built only when both caches hold data. While either is empty or null the
        // layout stays as it is, but the loading dialog check below still runs.
        if (CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size() > 0
                && CacheManager.getInstance().getPointCards() != null && CacheManager.getInstance().getPointCards().size() > 0) {
            // Only one of the two children exists at a time. The other is torn down first, so that
            // both do not inflate into the same root view.
            if (CacheManager.getInstance().getCardVoucherCategories().size() > 1) {
                // The list inflates itself into the root view, so its views must be removed before
                // the categories view takes over.
                if (listFragment != null) {
                    listFragment.removeViews();
                    listFragment = null;
                }
                if (categoriesView == null)
                    categoriesView = new PointCardsView(getActivity(), fragmentView);
                else
                    categoriesView.reload(getActivity(), fragmentView);
            } else {
                if (categoriesView != null) {
                    categoriesView.clearViews();
                    categoriesView = null;
                }
                // When the list already exists, reattach re-inflates only if its views were
                // detached. It always rebinds the adapter from the refreshed caches.
                if (listFragment == null)
                    listFragment = new PointCardListFragment(getActivity(), fragmentView);
                else
                    listFragment.reattach(getActivity(), fragmentView);
            }
        }

        // clear loading dialog
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
            this.loadingDialog.dismiss();
    }

    /* ---------------------------------------------------
                        PERMISSIONS
       --------------------------------------------------- */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results only matter to the list view; the categories view does not take part in
        // scanning.
        if (listFragment != null)
            listFragment.handleScanResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // listFragment is dereferenced without a null check here, unlike in onActivityResult.
        listFragment.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
     * Handles the result of loading the categories
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardVoucherCategoryList event) {
        if (event != null) {
            // A code of "0" means the categories loaded without error. Loading point cards is the
            // next step, and its PointCardList event then triggers updateView.
            if (event.code.equals("0"))
                CacheManager.getInstance().loadPointCards(getContext());
            else {
                // the chain ends here, so the loading dialog closes as updateView closes it
                if (this.loadingDialog != null && this.loadingDialog.isShowing())
                    this.loadingDialog.dismiss();
                String message = ErrorMessages.getErrorMessage(getContext(), event.code);
                ToastHelper.showTextShort(getContext(), message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PointCardList event) {
        if (event != null) {
            // Point cards are loaded, so both caches are now ready to build the view.
            if (event.code.equals("0")) {
                updateView();
            } else {
                if (this.loadingDialog != null && this.loadingDialog.isShowing())
                    this.loadingDialog.dismiss();
                String message = ErrorMessages.getErrorMessage(getContext(), event.code);
                ToastHelper.showTextShort(getContext(), message);
            }
        }
    }

    /*
     * Passes the result of a stamp redemption on to the list
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StampRedemption event) {
        // Stamp redemption is only possible from the list, so the event is dropped while the
        // categories view is showing.
        if (listFragment != null)
            listFragment.onEventRedeemedStampReceived(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onStop unregisters and onStart registers again, so registration is checked here and there
        // to avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        this.loadingDialog = new LoadingDialog(getActivity());

        // load fragments
        if (CacheManager.getInstance().getCardVoucherCategories() == null || CacheManager.getInstance().getCardVoucherCategories().size() == 0) {
            this.loadingDialog.show();
            CacheManager.getInstance().loadCardVoucherCategories(getContext());
        } else {
            // Categories are cached but point cards are not, so only point cards need loading.
            if (CacheManager.getInstance().getPointCards() == null || CacheManager.getInstance().getPointCards().size() == 0) {
                this.loadingDialog.show();
                CacheManager.getInstance().loadPointCards(getContext());
            } else {
                updateView();
            }
        }

        // Recreated while the scanner was in front: the scan result needs the card picked.
        if (listFragment != null && savedInstanceState != null)
            listFragment.setSelectedPosition(savedInstanceState.getInt("selectedPosition", -1));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listFragment != null)
            outState.putInt("selectedPosition", listFragment.getSelectedPosition());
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

    /**
     * Opens the map from whichever child is active, following the same more-than-one-category rule
     * as updateView. It does nothing while either cache is empty.
     */
    public void openMap() {
        if (CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size() > 0
                && CacheManager.getInstance().getPointCards() != null && CacheManager.getInstance().getPointCards().size() > 0) {
            if (CacheManager.getInstance().getCardVoucherCategories().size() > 1) {
                if (categoriesView != null)
                    categoriesView.openMap();
            } else {
                if (listFragment != null)
                    listFragment.openMap();
            }
        }
    }
}
