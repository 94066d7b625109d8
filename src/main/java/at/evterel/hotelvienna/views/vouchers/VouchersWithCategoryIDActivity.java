/*
 * On creation it starts a category load through the cache manager and shows a loading dialog while
 * it waits for a CategoryVoucherList event. A success code rebuilds display items from the cache's
 * category vouchers and binds them to the adapter. To redeem, the tapped position is stored and a
 * scan is started; onActivityResult then sends the scanned text, with that position's voucher and
 * category ids, to VoucherRedeemHelper. The VoucherRedemption event that follows either reloads
 * the category or shows the mapped error in a dialog. Events arrive only between onStart and
 * onStop, and the pending position and items survive recreation through saved state.
 */
package at.evterel.hotelvienna.views.vouchers;

import app.widget.DividerItemDecoration;
import app.widget.ToastHelper;
import app.ui.dialog.AlertDialogFragment;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.VoucherAdapter;
import at.evterel.hotelvienna.data.VoucherItem;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.model.CategoryVoucherList;
import at.evterel.hotelvienna.model.VoucherRedemption;
import at.evterel.hotelvienna.utils.AppUtils;
import at.evterel.hotelvienna.utils.CameraPermissionHandler;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Voucher list for one category; loads the category's vouchers into the cache, shows them, and
 * lets the user share, view on a map or redeem a voucher by scanning a code.
 */
public class VouchersWithCategoryIDActivity extends ToolbarActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VoucherAdapter adapter;
    /**
     * Last item shared or routed; redemption does not use it and goes by selectedPosition instead.
     */
    private VoucherItem selectedItem;
    /**
     * One reusable error dialog, created in setupDialog and given a title and message for each
     * failed redemption.
     */
    private AlertDialogFragment dialog;
    private CameraPermissionHandler permissionHelper;
    private String categoryId = "";
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Current display list; adapter callbacks and redemption index into it, so it must match what
     * the adapter shows.
     */
    private ArrayList<VoucherItem> items = null;
    /**
     * Index into items of the voucher being redeemed; -1 when none is pending, and reset after
     * every redemption event.
     */
    private int selectedPosition = -1;
    private LoadingDialog loadingDialog = null;
    private VoucherRedeemHelper voucherRedeemer = null;

    /**
     * Rebuilds items from the cache. If an adapter is already attached, it just receives the new
     * list. Otherwise the adapter is created if needed, attached, and given the share, route and
     * redeem listeners. The listeners read the items field at tap time, so they see the newest
     * list after later refreshes.
     */
    private void refreshList() {

        items = buildItems();

        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setItems(items);
        } else {

            if (adapter == null) {
                adapter = new VoucherAdapter(getApplicationContext(), items);
            }

            recyclerView.setAdapter(adapter);

            adapter.setOnItemShareListener(new VoucherAdapter.OnItemShareListener() {
                @Override
                public void onItemShare(int position) {
                    selectedItem = items.get(position);
                    // Shares the bundled hotel front picture for whichever voucher was tapped,
                    // with the voucher title formatted into the share title.
                    new ImageShareHelper(
                            VouchersWithCategoryIDActivity.this,
                            String.format(VouchersWithCategoryIDActivity.this.getString(R.string.strShareVoucherTitle), selectedItem.title),
                            VouchersWithCategoryIDActivity.this.getString(R.string.strRecommendAppText),
                            BitmapUtils.decodeResource(VouchersWithCategoryIDActivity.this.getApplicationContext(), R.mipmap.img_hotel_front),
                            VouchersWithCategoryIDActivity.this.getResources().getString(R.string.strRecommendAppTitle)
                    ).share();
                }
            });

            adapter.setOnRouteListener(new VoucherAdapter.OnRouteListener() {
                @Override
                public void onRoute(int position) {
                    selectedItem = items.get(position);
                    // Setting both mode flags to false puts the map in single-item mode, which
                    // also requests a walking route.
                    Intent intent = new Intent(getApplicationContext(), VouchersMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    intent.putExtra("item", selectedItem);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            adapter.setOnItemRedeemListener(new VoucherAdapter.OnItemRedeemListener() {
                @Override
                public void onItemRedeem(int position) {
                    // Stored because the scan result later arrives in onActivityResult without the
                    // position.
                    selectedPosition = position;
                    startScan(selectedPosition);
                }
            });
        }
    }

    /**
     * Pull-to-refresh is disabled, so the list reloads only on create and after a successful
     * redemption. Also creates the error dialog, which the redemption handler needs.
     */
    private void setupRecyclerView() {
        swipeRefresh.setEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 6dp spacing is converted to pixels for the divider decoration.
        recyclerView.addItemDecoration(new DividerItemDecoration((int) DisplayUtils.dpToPx(getApplicationContext(), 6.0F)));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        setupDialog();
    }

    /**
     * Does nothing without a permission handler. The scan result is handled in onActivityResult
     * under request code 1000, and permission answers go through onRequestPermissionsResult.
     */
    private void startScan(int position) {
        if (permissionHelper != null) {
            permissionHelper.startScan();
        }
    }

    private void setupToolbar() {
        poiIcon.setVisibility(View.VISIBLE);

        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMapForAllItems();
            }
        });
    }

    /**
     * Maps each cached category voucher to a display VoucherItem with preformatted texts. The loop
     * index becomes the item's position, and location fields are copied after construction for the
     * map screen.
     */
    private ArrayList<VoucherItem> buildItems() {
        ArrayList<VoucherItem> list = new ArrayList<>();

        VoucherItem item;
        VoucherDetails details;
        long now = System.currentTimeMillis();
        String title;
        String introduction;
        String text;
        String images;
        String days;
        String days2;
        String validTime;
        String validAmount;
        int size = CacheManager.getInstance().getCategoryVouchers().size();
        int diff;
        String daysAmount;
        String happyHourDays;

        for (int i = 0; i < size; i++) {
            details = CacheManager.getInstance().getCategoryVouchers().get(i);

            // Days from now until validTo; for example, 5 produces the days string formatted with
            // "5".
            diff = AppUtils.daysBetween(now, details.getValidTo());
            daysAmount = String.valueOf(diff);

            title = details.getTitle();
            introduction = details.getIntroduction();
            text = details.getText();
            images = details.getLogo();
            days = String.format(getString(R.string.str_voucher_days), daysAmount);
            happyHourDays = details.getHappyHourDays();
            days2 = "";

            // Exactly 7 semicolon-separated parts give the all-week label. Any other non-empty
            // value, for example one with two parts, gives the weekday label followed by the raw
            // string.
            if (!happyHourDays.equals("")) {
                if (happyHourDays.split(";").length == 7) {
                    days2 = getString(R.string.str_voucher_all_week);
                } else {
                    days2 = getString(R.string.str_voucher_weekday) + happyHourDays;
                }
            }

            validTime = "";

            // The time window is shown only when both ends are non-empty.
            if (!details.getHappyHourFrom().equals("") && !details.getHappyHourTo().equals("")) {
                validTime = String.format(getString(R.string.str_voucher_time), details.getHappyHourFrom(), details.getHappyHourTo());
            }

            validAmount = "";
            int amount = 0;
            // Amount text appears only for a positive integer: "3" shows, while "0" or an
            // unparsable value leaves amount at 0 and shows nothing.
            if (!details.getValidAmount().equals("")) {
                try {
                    amount = Integer.valueOf(details.getValidAmount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (amount > 0) {
                    validAmount = String.format(getString(R.string.str_voucher_amount), details.getValidAmount());
                }
            }

            item = new VoucherItem(
                    details.getId(),
                    details.getCardVoucherCategoryId(),
                    title,
                    introduction,
                    text,
                    days,
                    days2,
                    validTime,
                    validAmount,
                    images,
                    details.color,
                    details.getType(),
                    i
            );
            item.gpsLat = details.getGpsLat();
            item.gpsLong = details.getGpsLong();
            item.street = details.getStreet();
            item.zip = details.getZip();
            item.city = details.getCity();
            list.add(item);
        }

        return list;
    }


    /**
     * The button only dismisses; the title and message are set for each error in the redemption
     * handler.
     */
    private void setupDialog() {
        dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "", "", true, false);
        dialog.setPositiveButton(getApplicationContext().getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                VouchersWithCategoryIDActivity.this.dialog.dismiss();
            }
        });
    }

    /**
     * Passes the current items list as a serializable extra, putting the map in category mode.
     */
    private void openMapForAllItems() {
        Intent intent = new Intent(getApplicationContext(), VouchersMapActivity.class);
        intent.putExtra("showAll", false);
        intent.putExtra("showAllInCategory", true);
        intent.putExtra("items", items);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_vouchers);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_recycler_view;
    }

    /**
     * Only request code 1000 is handled here. On success the scanned text is read from
     * SCAN_RESULT, and the voucher and category ids come from items at selectedPosition, so both
     * must still be valid (onCreate restores them after recreation). The loading dialog stays up
     * until the VoucherRedemption event dismisses it. A cancel shows a toast; other result codes
     * only reach the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLogger.error("VouchersFragment requestCode:" + requestCode + "; resultCode:" + resultCode);

        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                AppLogger.error("VouchersFragment QR requestCode:" + requestCode + "; resultCode:" + resultCode);
                String contents = intent.getStringExtra("SCAN_RESULT");

                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setMessage(getString(R.string.str_request_process));
                    loadingDialog.show();
                }
                String voucherId = items.get(selectedPosition).id;
                String cardVoucherCategoryId = items.get(selectedPosition).cardVoucherCategoryId;
                voucherRedeemer.redeemVoucher(contents, voucherId, cardVoucherCategoryId);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_scan_cancel), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the scanner was in front: the scan result needs the voucher picked and
        // the list it was picked from, which the load started below replaces only later.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
            items = (ArrayList<VoucherItem>) savedInstanceState.getSerializable("items");
        }
        // Created before the intent check because onActivityResult and the event handlers use
        // both.
        loadingDialog = new LoadingDialog(this);
        voucherRedeemer = new VoucherRedeemHelper(this);

        if (permissionHelper == null) permissionHelper = new CameraPermissionHandler(this);

        Intent intent = getIntent();

        if (intent != null) {

            // Kept for the reload after a successful redemption.
            categoryId = intent.getStringExtra("categoryID");

            setupToolbar();
            bindViews();
            setupRecyclerView();

            // Dismissed by the CategoryVoucherList handler when the load result arrives.
            loadingDialog.show();

            CacheManager.getInstance().loadCategoryVouchers(getApplicationContext(), categoryId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice.
     * Results posted while the screen is stopped are not delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Handles the loading result event posted on the EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryVoucherList pEvent) {
        // The dialog is dismissed for every result, even a null event.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (pEvent != null) {
            // A code of "0" means the load succeeded; any other value is treated as an error code
            // and turned into a message.
            if (pEvent.code.equals("0")) {
                refreshList();
            } else {
                String message = ErrorMessages.getErrorMessage(getApplicationContext(), pEvent.code);
                ToastHelper.showTextShort(getApplicationContext(), message);
            }
        }
    }

    /**
     * "0" from the helper reloads the category under a loading dialog, so the list reflects the
     * redeemed voucher. Any other result shows the error dialog, including an unmapped code that
     * yields an empty message. selectedPosition is cleared either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherRedemption event) {
        AppLogger.error("EventVoucherRedeemed");

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String error = voucherRedeemer.getRedeemErrorMessage(event.code);
        if (error.equals("0")) {
            // Reuses the same loading dialog with a different message after it was dismissed just
            // above.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setMessage(getString(R.string.str_loading_message));
                loadingDialog.show();
            }
            CacheManager.getInstance().loadCategoryVouchers(getApplicationContext(), categoryId);
        } else {
            dialog.setTitle(getString(R.string.string_error_title));
            dialog.setMessage(error);
            DialogUtils.showDialogSafely(this, dialog, "handleRedemptionResultDialog");
        }
        selectedPosition = -1;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Saves exactly what onCreate restores, so a scan result that arrives after recreation can
     * still find its voucher.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
        outState.putSerializable("items", items);
    }

    protected void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.view_swipe_refresh_recycler_view_list);
    }
}
