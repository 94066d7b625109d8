package at.evterel.hotelvienna.views.vouchers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.widget.ToastHelper;
import app.util.AppLogger;
import at.evterel.hotelvienna.model.VoucherList;
import at.evterel.hotelvienna.model.CardVoucherCategoryList;
import at.evterel.hotelvienna.model.VoucherRedemption;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.EmptyFragment;
import at.evterel.hotelvienna.views.vouchers.list.VouchersListView;
import at.evterel.hotelvienna.views.vouchers.vouchercategory.VouchersCategoryView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts one of two voucher views in the fragment container, chosen by how many cached categories
 * exist: more than one shows the category view, exactly one shows the voucher list. At most one of
 * categoryView and listView is non-null after a reload.
 */
public class VouchersFragment extends EmptyFragment {

    private LoadingDialog loadingDialog = null;
    private VouchersCategoryView categoryView = null;
    private VouchersListView listView = null;

    /**
     * Does nothing to the views unless both categories and vouchers are cached and non-empty. The
     * loading dialog check at the end runs either way.
     */
    private void reloadVouchers(){
        if(CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size() > 0 &&
                CacheManager.getInstance().getVouchers() != null && CacheManager.getInstance().getVouchers().size() > 0) {

            // Switching modes clears the other view's container content first, so the two layouts
            // are never inflated into the container at the same time.
            if (CacheManager.getInstance().getCardVoucherCategories().size() > 1) { // voucher category list
                // check if previously set listView and clear it
                if (listView != null) {
                    listView.clearContainer();
                    listView = null;
                }
                if (categoryView == null) {
                    // The category view is built once and then re-shown on later reloads instead
                    // of being recreated.
                    categoryView = new VouchersCategoryView(getActivity(), fragmentView);
                } else {
                    categoryView.showViews(getActivity(), fragmentView);
                }

            } else {    // vouchers list
                // check if previously set categoryView and clear it
                if(categoryView != null){
                    categoryView.clearViews();
                    categoryView = null;
                }
                if(listView == null){
                    // The list view is built once; later reloads go through refreshView, which
                    // re-inflates only if its layout was detached.
                    listView = new VouchersListView(getActivity(), fragmentView);
                } else {
                    listView.refreshView(getActivity(), fragmentView);
                }

            }

        }

        // if dialog is shown then hide it on request completion and setting vouchers adapter
        if (loadingDialog != null && loadingDialog.isShowing()) // if loading dialog is open, close it
            loadingDialog.dismiss();
    }

    /**
     * Scan results only matter to the list view, which owns the redeem flow; in category mode the
     * result just goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(listView != null)
            listView.handleActivityResult( requestCode, resultCode, intent);

        super.onActivityResult(requestCode, resultCode, intent);
    }

    // This method will be subscribed by the EventBus. It will be executed on the registered event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardVoucherCategoryList pointcards) {
        if(pointcards != null){
            // A code of "0" means the category fetch succeeded; vouchers are loaded next, and their
            // VoucherList event triggers the reload.
            if(pointcards.code.equals("0")){ // success
                // launch task to fetch and cache vouchers
                CacheManager.getInstance().loadVouchers(getContext());
            } else { // fail
                // the chain ends here, so the loading dialog closes as reloadVouchers closes it
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // get error message equivalent to error code and display to user
                String error = ErrorMessages.getErrorMessage(getContext(), pointcards.code);
                ToastHelper.showTextShort(getContext(), error);
            }
        }
    }

    /**
     * Redemption results are only relevant in list mode; in category mode the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherRedemption message) {
        if(listView != null) {
            listView.onEventRedeemedVoucherReceived(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherList news) {
        if(news != null){
            // Vouchers are loaded last, so a successful VoucherList is the point where both caches are
            // filled and the views can be rebuilt.
            if(news.code.equals("0")){ // success
                reloadVouchers();
            } else { // fail
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // get error message equivalent to error code and display to user
                String error = ErrorMessages.getErrorMessage(getContext(), news.code);
                ToastHelper.showTextShort(getContext(), error);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // listView is dereferenced without a null check, so this relies on permission requests
        // only coming from the list view's scan flow.
        listView.forwardPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registration is paired with onViewCreated and onStart; events arriving while the
        // fragment is stopped are not delivered here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLogger.e("onViewCreated");
        // The isRegistered check keeps onStart or a second onViewCreated from registering twice,
        // which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // create and initialize loading dialog
        loadingDialog = new LoadingDialog(getActivity());

        // Loads in order: categories first, then vouchers. Each step's event triggers the next, so
        // the dialog stays up until reloadVouchers runs or a step fails.
        if(CacheManager.getInstance().getCardVoucherCategories() == null || CacheManager.getInstance().getCardVoucherCategories().size() == 0) {
            loadingDialog.show();
            // launch task to fetch and cache categories
            CacheManager.getInstance().loadCardVoucherCategories(getContext());

        } else if(CacheManager.getInstance().getVouchers() == null || CacheManager.getInstance().getVouchers().size() == 0){
            loadingDialog.show();
            // launch task to fetch and cache vouchers
            CacheManager.getInstance().loadVouchers(getContext());

        } else {
            reloadVouchers();
        }

        // Recreated while the scanner was in front: the scan result needs the item picked.
        if(listView != null && savedInstanceState != null)
            listView.setSelectedPosition(savedInstanceState.getInt("selectedPosition", -1));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(listView != null)
            outState.putInt("selectedPosition", listView.getSelectedPosition());
    }

    /**
     * Opens the map for whichever view matches the current category count; does nothing if caches
     * are empty or that view was never built.
     */
    public void openMap() {
        if(CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size()  > 0 &&
                CacheManager.getInstance().getVouchers() != null && CacheManager.getInstance().getVouchers().size() > 0) {
            if (CacheManager.getInstance().getCardVoucherCategories().size() > 1) { // voucher category list
                if (categoryView != null)
                    categoryView.openAllVouchersMap();
            } else { // vouchers list
                if (listView != null)
                    listView.openMap();
            }
        }
    }
}
