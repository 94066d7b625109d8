/*
 * Shows the cached vouchers of the single category as a swipe-to-refresh list inside a container
 * view passed in by its owner, and runs sharing, routing and scan-to-redeem for a tapped row. The
 * constructor calls setupView, which inflates the layout into the container and creates the
 * helpers, then bindAdapter, which builds the rows from the cache and attaches the listeners. A
 * redeem tap stores selectedPosition and starts a scan; the scan comes back through
 * handleActivityResult, goes to the redeem helper, and its VoucherRedemption event returns through
 * onEventRedeemedVoucherReceived. refreshView rebinds after the cache reloads and inflates again
 * only when the layout is missing from the given container.
 */
package at.evterel.hotelvienna.views.vouchers.list;

import app.widget.DividerItemDecoration;
import app.ui.dialog.AlertDialogFragment;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.VoucherAdapter;
import at.evterel.hotelvienna.data.VoucherItem;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.utils.AppUtils;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.CameraPermissionHandler;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.model.VoucherRedemption;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.vouchers.VoucherRedeemHelper;
import at.evterel.hotelvienna.views.vouchers.VouchersMapActivity;

import java.util.ArrayList;

/**
 * Single-category voucher list. Shows the cached vouchers whose category id matches the first
 * category, and runs the scan-to-redeem flow for the chosen item.
 */
public class VouchersListView extends AbstractPlaceholder {

    /**
     * Kept across refreshView calls, so later binds swap its items instead of building a new
     * adapter.
     */
    private VoucherAdapter adapter = null;
    /**
     * Built once per setupView with an empty title and message; each failed redemption fills in
     * the title and message and shows this same dialog again.
     */
    private AlertDialogFragment dialog = null;
    private VoucherItem selectedItem = null;

    private CameraPermissionHandler permissionHelper = null;

    // UI
    private FragmentActivity activity = null;
    private FrameLayout container = null;
    private View rootView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Current filtered rows. Adapter callback positions and selectedPosition index into this list,
     * and bindAdapter replaces it on every call.
     */
    private ArrayList<VoucherItem> items = null;
    private LoadingDialog loadingDialog = null;
    /**
     * -1 means no scan is pending. It is set by a redeem tap, read when the scan result arrives,
     * and reset after the redemption result.
     */
    private int selectedPosition = -1;
    private VoucherRedeemHelper redeemer = null;

    public VouchersListView(FragmentActivity activity, View container){
        setupView(activity, container);
        bindAdapter();
    }


    /**
     * Walks every cached voucher in cache order and keeps those whose category id equals the first
     * category's id. For example, with three cached vouchers where the second belongs to another
     * category, this yields two items carrying source indices 0 and 2.
     */
    private ArrayList<VoucherItem> buildItems(){

        // The list assumes exactly one category, so only index 0 is used to filter vouchers.
        final String cardCategoryId = CacheManager.getInstance().getCardVoucherCategories().get(0).getId();

        ArrayList<VoucherItem> items = new ArrayList<>();
        // Read once, so every row's day count is measured from the same instant.
        long curDatetime = System.currentTimeMillis();
        for (int i = 0, size = CacheManager.getInstance().getVouchers().size(); i < size; i++) {
            final VoucherDetails jsonVoucher = CacheManager.getInstance().getVouchers().get(i);
            if (cardCategoryId.equals(jsonVoucher.getCardVoucherCategoryId())) {

                // Days from now until the voucher's validTo, inserted into the localized "days"
                // text.
                int days = AppUtils.daysBetween(curDatetime, jsonVoucher.getValidTo());
                String validDays = String.format(activity.getApplicationContext().getString(R.string.str_voucher_days), String.valueOf(days));

                String weekDays = "";
                String dayStr = jsonVoucher.getHappyHourDays();
                // An empty happy-hour day string leaves weekDays empty, so no weekday text is
                // shown.
                if(!dayStr.equals("")){
                    String[] arrDay = dayStr.split(";");
                    // Exactly seven semicolon-separated entries show the all-week label. Any other
                    // count appends the raw day string, unchanged, after the weekday label.
                    if(arrDay.length == 7){
                        weekDays = activity.getApplicationContext().getString(R.string.str_voucher_all_week);
                    } else {
                        weekDays = activity.getApplicationContext().getString(R.string.str_voucher_weekday) + dayStr;
                    }
                }

                String time = "";
                // A time range appears only when both ends are non-empty. A single bound is
                // dropped.
                if(!jsonVoucher.getHappyHourFrom().equals("") && !jsonVoucher.getHappyHourTo().equals("")) {
                    time = String.format(activity.getApplicationContext().getString(R.string.str_voucher_time), jsonVoucher.getHappyHourFrom(), jsonVoucher.getHappyHourTo());
                }


                String amount = "";
                // A value that fails to parse leaves count at 0, so it is treated like "0" or a
                // negative number and shows no amount. For example, "5" gets the amount text and
                // "abc" gets none.
                if(!jsonVoucher.getValidAmount().equals("")) {
                    int count = 0;
                    try {
                        count = Integer.valueOf(jsonVoucher.getValidAmount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                      if(count > 0){
                        amount = String.format(activity.getApplicationContext().getString(R.string.str_voucher_amount), jsonVoucher.getValidAmount());
                    }
                }

                // The last argument is the voucher's index in the vouchers cache, not its position
                // in this filtered list.
                VoucherItem item = new VoucherItem(jsonVoucher.getId(), jsonVoucher.getCardVoucherCategoryId(), jsonVoucher.getTitle(), jsonVoucher.getIntroduction(), jsonVoucher.getText(), validDays, weekDays, time, amount, jsonVoucher.getLogo(), jsonVoucher.color, jsonVoucher.getType(), i);
                // Location and address fields are set after construction and travel with the item
                // to the map screens.
                item.gpsLat = jsonVoucher.getGpsLat();
                item.gpsLong = jsonVoucher.getGpsLong();
                item.street = jsonVoucher.getStreet();
                item.zip = jsonVoucher.getZip();
                item.city = jsonVoucher.getCity();
                items.add(item);
            }
        }

        return items;
    }

    private void showOkDialog(){
        dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "", "", true, false);
        dialog.setPositiveButton(activity.getApplicationContext().getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                // Dismisses the shared dialog field rather than the callback argument.
                VouchersListView.this.dialog.dismiss();
            }
        });
    }


    private void startScan(int position) {
        if(permissionHelper != null)
            permissionHelper.startScan();
    }

    /**
     * Called by the constructor and again by refreshView. The loading dialog, redeem helper and
     * permission handler are created only once per instance, while the layout is inflated and
     * wired on every call.
     */
    protected void setupView(FragmentActivity activity, View container) {
        this. activity = activity;
        this.container = (FrameLayout) container;

        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);

        if(redeemer == null)
            redeemer = new VoucherRedeemHelper(activity);

        if(permissionHelper == null)
            permissionHelper = new CameraPermissionHandler(activity);

        // Inflated and then added to the container, so rootView is the layout. refreshView
        // detects a cleared container by looking at rootView's parent.
        this.rootView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_swipe_refresh_recycler_view, this.container, false);
        this.container.addView(this.rootView);
        refreshLayout = rootView.findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = rootView.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Converts 6 dp to pixels as the gap that the divider decoration puts between rows.
        int dividerHeight = (int) (DisplayUtils.dpToPx(activity.getApplicationContext(), 6.0f));
        recyclerView.addItemDecoration(new DividerItemDecoration(dividerHeight));
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Runs last, so every freshly inflated layout also gets a new error dialog.
        showOkDialog();
    }

    /**
     * Passes the whole current item list with showAllInCategory true. onRoute instead passes a
     * single item and its position.
     */
    public void openMap(){
        Intent intent = new Intent(activity.getApplicationContext(), VouchersMapActivity.class);
        intent.putExtra("showAll", false);
        intent.putExtra("showAllInCategory", true);
        intent.putExtra("items", items);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent){
        AppLogger.e("VouchersFragment requestCode:" + requestCode + "; resultCode:" + resultCode);

        // Only request code 1000 is handled here; results with any other code are ignored by this
        // view.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                AppLogger.e("VouchersFragment QR requestCode:" + requestCode + "; resultCode:" + resultCode);
                // The scanned text is passed to the redeem helper together with the selected
                // voucher's ids.
                String contents = intent.getStringExtra("SCAN_RESULT");
                // The loading dialog is shown with the processing message unless it is already up.
                // The redemption event handler dismisses it.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setMessage(activity.getApplicationContext().getString(R.string.str_request_process));
                    loadingDialog.show();
                }
                // redeem the scanned voucher
                String voucherId = items.get(selectedPosition).id;
                // selectedPosition is the row tapped before scanning. The fragment restores it
                // after recreation, so this still targets that row.
                String cardVoucherCategoryId = items.get(selectedPosition).cardVoucherCategoryId;
                // Redemption runs asynchronously, and its outcome arrives later as a
                // VoucherRedemption event forwarded by the fragment.
                redeemer.redeemVoucher(contents, voucherId, cardVoucherCategoryId);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled scan only shows a toast. selectedPosition keeps its value until a
                // redemption result resets it.
                Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.str_scan_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the camera permission handler finish a scan request that was waiting on the user's
     * permission answer.
     */
    public void forwardPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Rebuilds the rows from the cache on every call. If the adapter is already attached, only its
     * items are swapped. After setupView inflates a new RecyclerView, the kept adapter is attached
     * again and the listeners are registered again.
     */
    protected void bindAdapter() {
        items = buildItems();
        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setItems(items);
        } else {
            if(adapter == null)
                adapter = new VoucherAdapter(activity.getApplicationContext(), items);
            else // views set up again get the kept adapter, which then shows the rebuilt rows
                adapter.setItems(items);

            recyclerView.setAdapter(adapter);

            adapter.setOnItemShareListener(new VoucherAdapter.OnItemShareListener() {
                @Override
                public void onItemShare(int position) {
                    // The listeners read the items field at tap time, so they see the rows from
                    // the latest bind.
                    selectedItem = items.get(position);
                    new ImageShareHelper(activity,
                            String.format(activity.getApplicationContext().getString(R.string.strShareVoucherTitle), selectedItem.title),
                            activity.getApplicationContext().getString(R.string.strRecommendAppText),
                            BitmapUtils.decodeResource(activity.getApplicationContext(), R.mipmap.img_hotel_front),
                            activity.getApplicationContext().getResources().getString(R.string.strRecommendAppTitle)).share();
                }
            });

            adapter.setOnRouteListener(new VoucherAdapter.OnRouteListener() {
                @Override
                public void onRoute(int position) {
                    selectedItem = items.get(position);

                    Intent intent = new Intent(activity.getApplicationContext(), VouchersMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    intent.putExtra("item", selectedItem);
                    // Position within this filtered list, not the voucher's index in the cache.
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            adapter.setOnItemRedeemListener(new VoucherAdapter.OnItemRedeemListener() {
                @Override
                public void onItemRedeem(int position) {
                    // Recorded before scanning because the scan result carries no row information.
                    selectedPosition = position; // to track selected item for further operation
                    // check permission and start scan
                    startScan(selectedPosition);
                }
            });
        }

        // A pull-to-refresh restarts the categories-then-vouchers chain. The spinner stops in
        // refreshView once the reload finishes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Reloads categories first. The fragment's event handlers then load vouchers and call
            // refreshView, which stops the spinner.
            @Override
            public void onRefresh() {
                // Perform Pull to Refresh/Swipe Refresh operation
                CacheManager.getInstance().loadCardVoucherCategories(activity.getApplicationContext());
            }
        });
    }

    /**
     * Closes the processing dialog first, then turns the event code into a result through the
     * redeem helper.
     */
    public void onEventRedeemedVoucherReceived(VoucherRedemption message) {
        AppLogger.e("EventVoucherRedeemed");
        // check if loading dialog is open, close it
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        // get redemption result
        String msg = redeemer.getRedeemErrorMessage(message.code);
        // The helper's result "0" means the redemption succeeded; vouchers are reloaded to show the
        // updated voucher state. Any other value is shown as an error message.
        if (msg.equals("0")) {
            // The loading message is shown while vouchers reload after a successful redemption.
            // The resulting VoucherList event makes the fragment rebind this list.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setMessage(activity.getApplicationContext().getString(R.string.str_loading_message));
                loadingDialog.show();
            }
            // launch task to fetch and cache vouchers
            CacheManager.getInstance().loadVouchers(activity.getApplicationContext());
        } else {
            // Reuses the dialog built in showOkDialog; its OK button only dismisses it.
            dialog.setTitle(activity.getApplicationContext().getString(R.string.string_error_title));
            dialog.setMessage(msg);
            DialogUtils.showDialogSafely(activity, dialog, "handleRedemptionResultDialog");
        }
        // Reset on both success and failure, so a later scan result needs a new redeem tap.
        selectedPosition = -1;
    }

    /** The item whose scan is pending; the parent keeps it when it is recreated. */
    public int getSelectedPosition(){
        return selectedPosition;
    }

    /**
     * Used by the fragment to restore the pending row after recreation, before any scan result
     * arrives.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    /**
     * Removing all views also detaches rootView from the container, so the next refreshView call
     * inflates the layout again.
     */
    public void clearContainer(){
        if(container != null)
            container.removeAllViews();
    }

    /**
     * Reuses existing views unless the layout is no longer in the given container, for example
     * after clearContainer or when the section gets a new view, in which case it is inflated
     * again into the given container.
     */
    public void refreshView(FragmentActivity activity, View container){
        // Sets up the views again when they are missing or the layout is not attached to this
        // exact container, for example after clearContainer or when a new container is passed in.
        if(rootView == null || rootView.getParent() != container|| refreshLayout == null  || recyclerView == null){
            setupView(activity, container);
        }
        bindAdapter();
        // Stops a pull-to-refresh spinner once the rebuilt rows are bound.
        if(refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }
}
