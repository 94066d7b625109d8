package at.evterel.hotelvienna.views.vouchers.vouchercategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.VoucherAdapter;
import at.evterel.hotelvienna.data.VoucherItem;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.json.VoucherDetails;
import at.evterel.hotelvienna.model.VoucherList;
import at.evterel.hotelvienna.model.VoucherRedemption;
import at.evterel.hotelvienna.utils.AppUtils;
import at.evterel.hotelvienna.utils.CameraPermissionHandler;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.vouchers.VoucherRedeemHelper;
import at.evterel.hotelvienna.views.vouchers.VouchersMapActivity;

import app.widget.DividerItemDecoration;
import app.widget.ToastHelper;
import app.ui.dialog.AlertDialogFragment;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The VouchersActivity shows a list of vouchers within a specific category.
 *
 * It's derived from ToolbarActivity. The toolbar contains an icon for showing the vouchers of the
 * category in the VouchersMapActivity.
 *
 * The content consists of a RecyclerView with the VoucherAdapter. That list contains the abstracted items
 * built from the vouchers items listed in the CacheManager.
 *
 * A failed redemption is reported with a dialog. After a successful redemption the voucher list is requested again.
 */
public class VouchersActivity extends ToolbarActivity {
    /**
     * Index into CacheManager.getCardVoucherCategories() taken from the "position" extra. It is the category
     * index, not the row in the category list, because VouchersCategoryView passes
     * CategoryItem.index.
     */
    private int position = 0;
    private PointCardSummary category = null;
    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VoucherAdapter adapter;
    private ArrayList<VoucherItem> vouchers = null;
    /**
     * Row of the voucher whose redemption was started. It stays -1 whenever no scan is pending and
     * is reset after every redemption result.
     */
    private int selectedIndex = -1;
    private VoucherItem selectedVoucher;
    private CameraPermissionHandler qrScanner;
    private LoadingDialog progressDialog = null;
    private AlertDialogFragment infoDialog;
    private VoucherRedeemHelper redeemer = null;

    /**
     * @return                  String the activities title for the calling toolbar
     */
    @Override
    protected String getToolbarTitle()
    {
        return getString(R.string.str_vouchers);
    }

    /**
     * @return                  int - the layout id for the content view, derived from the origin abstract base view
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.view_swipe_refresh_recycler_view;
    }

    /**
     * Handles the result of the QR scan and starts the redemption of the selected voucher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLogger.e("VouchersFragment requestCode:" + requestCode + "; resultCode:" + resultCode);

        // request code of the QR scan
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                AppLogger.e("VouchersFragment QR requestCode:" + requestCode + "; resultCode:" + resultCode);
                // data is read only on RESULT_OK. The scanner returns the scanned text under the
                // "SCAN_RESULT" key.
                String qr = data.getStringExtra("SCAN_RESULT");

                // The dialog is only shown while it is not showing. The same isShowing check
                // controls whether it is dismissed later.
                if(progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(getString(R.string.str_request_process));
                    progressDialog.show();
                }
                // selectedIndex must still hold the row chosen in onItemRedeem. If it is -1 here,
                // vouchers.get throws.
                String voucherId = vouchers.get(selectedIndex).id;
                String cardVoucherCategoryId = vouchers.get(selectedIndex).cardVoucherCategoryId;
                redeemer.redeemVoucher(qr, voucherId, cardVoucherCategoryId);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_scan_cancel), Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initializes the helpers and, if an intent is present, the views for the selected category.
     *
     * @param savedInstanceState    Bundle - any values provided by prior activity instance being destroyed
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated while the scanner was in front: the scan result needs the row picked; the
        // list is built again from the cache below.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedIndex", -1);
        }

        progressDialog = new LoadingDialog(this);
        redeemer = new VoucherRedeemHelper(this);
        // The handler is created only once, so a pending permission request keeps the same handler
        // that onRequestPermissionsResult forwards to.
        if (qrScanner == null) {
            qrScanner = new CameraPermissionHandler(this);
        }

        //Get the parameters
        Intent intent = getIntent();
        // Without an intent, no views are bound. setupList would then hit a null recyclerView if a
        // VoucherList event arrived.
        if(intent != null) {
            position = intent.getIntExtra("position", 0);
            // The category is looked up only once, when the activity is created. If the cached
            // category list has changed since the category screen was built, the index can point at
            // another category or go out of range.
            category = CacheManager.getInstance().getCardVoucherCategories().get(position);
            setupToolbar();
            bindViews();
            setupRecyclerView();
            setupList();
        }
    }


    /**
     * Handles the result of a voucher redemption.
     *
     * On success the voucher list is requested again, otherwise the error is shown in the dialog.
     *
     * @param event                 VoucherRedemption - carries the result of the redemption
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherRedemption event) {
        AppLogger.e("EventVoucherRedeemed");

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The helper maps the code to a message. "0" means the redemption succeeded.
        String message = redeemer.getRedeemErrorMessage(event.code);

        if(message.equals("0")) {
            if(progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.str_loading_message));
                progressDialog.show();
            }
            // After a successful redemption the voucher list is reloaded from the server. The
            // result comes back as a VoucherList event, which rebuilds the list and dismisses the
            // loading dialog.
            CacheManager.getInstance().loadVouchers(getApplicationContext());
        } else {
            // infoDialog is created in showInfoDialog during setupRecyclerView. It exists only if
            // onCreate received an intent.
            AlertDialogFragment dialog = infoDialog;
            dialog.setTitle(getString(R.string.string_error_title));
            dialog.setMessage(message);

            DialogUtils.showDialogSafely(this, infoDialog, "handleRedemptionResultDialog");
        }
        selectedIndex = -1;
    }

    /**
     * Used to process the results from the request for the list of vouchers.
     *
     * Loads the updated information into the view.
     *
     * @param feed               VoucherList - used to transfer the result form the calling entity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherList feed)
    {
        //Without errors
        if(feed != null) {
            // code "0" marks a successful load. Any other value is turned into a readable
            // message by ErrorMessages.
            if (feed.code.equals("0"))
            {
                setupList();

            } else {
                //Otherwise, show the error
                String message = ErrorMessages.getErrorMessage(getApplicationContext(), feed.code);
                ToastHelper.showTextShort(getApplicationContext(), message);
            }
        }

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The registration to the EventBus is required for any view used to display the information.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Registration happens in onStart and is undone in onStop. This means events are only
        // received while the activity is visible, and a redemption result that arrives while it is
        // stopped is not handled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Makes sure the activity is removed from the EventBus.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
    }

    /**
     * The passed on result after the Permission Dialog
     *
     * Forwards the result to the CameraPermissionHandler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (qrScanner != null) {
            qrScanner.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Initializes the RecycleView and adds the required options,decorations and adapters
     */
    private void setupRecyclerView()
    {
        // Swipe-to-refresh is turned off here. The list is only refreshed through the reload that
        // follows a redemption.
        refreshLayout.setEnabled(false);
        // improve performance if you know that changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The divider between rows is 6 dp, converted to pixels for the current screen density.
        // For example, at density 3.0 this gives 18 px.
        DividerItemDecoration divider = new DividerItemDecoration((int)DisplayUtils.dpToPx(getApplicationContext(), 6.0F) );
        recyclerView.addItemDecoration( divider );

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);



        // Only creates the error dialog for later use. Nothing is shown at this point.
        showInfoDialog();
    }

    /**
     * The list for the view.
     *
     * The method is responsible for building the item abstraction and populating the RecyclerView.
     * The array items are build within the containing method.
     */
    private void setupList() {
        vouchers = buildVoucherList();

        //Replace the items
        if(adapter != null && recyclerView.getAdapter() != null) {
            adapter.setItems(vouchers);
        } else {
            //Otherwise add the adapter
            if(adapter == null) {
                adapter = new VoucherAdapter(getApplicationContext(), vouchers);
            }
            recyclerView.setAdapter(adapter);

            adapter.setOnItemShareListener(new VoucherAdapter.OnItemShareListener() {
                @Override
                public void onItemShare(int position) {
                    // position is the adapter row, which matches an index in vouchers because the
                    // adapter was given this same list.
                    selectedVoucher = vouchers.get(position);
                    ImageShareHelper shareHelper = new ImageShareHelper(VouchersActivity.this,
                            String.format(VouchersActivity.this.getString(R.string.strShareVoucherTitle), selectedVoucher.title),
                            getString(R.string.strRecommendAppText),
                            BitmapUtils.decodeResource(getApplicationContext(), R.mipmap.img_hotel_front),
                            getResources().getString(R.string.strRecommendAppTitle));
                    shareHelper.share();
                }
            });

            adapter.setOnRouteListener(new VoucherAdapter.OnRouteListener() {
                @Override
                public void onRoute(int position) {
                    selectedVoucher = vouchers.get(position);
                    Intent intent = new Intent(getApplicationContext(), VouchersMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    intent.putExtra("item", selectedVoucher);
                    // The row within this category's list is passed, not the category or voucher
                    // index.
                    intent.putExtra("position", position);
                    VouchersActivity.this.startActivity(intent);
                    VouchersActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            adapter.setOnItemRedeemListener(new VoucherAdapter.OnItemRedeemListener() {
                @Override
                public void onItemRedeem(int position) {
                    selectedIndex = position;
                    startQrScan(selectedIndex);
                }
            });
        }
    }

    /**
     * Results in the requesting of the hardware access permission via the CameraPermissionHandler.
     *
     * @param position          int - the index of the clicked item in the VoucherAdapter
     */
    private void startQrScan(int position)
    {
        if ( qrScanner != null ) {
            qrScanner.startScan();
        }
    }

    /**
     * Performs the toolbar settings for the activity
     */
    private void setupToolbar()
    {
        toolbar.withSubtitle( category.getTitle() );

        //Set the click listener for the map icon
        poiIcon.setVisibility(View.VISIBLE);
        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openMapWithVouchers();
            }
        });
    }

    /**
     * Builds a list of vouchers from the information listed in the CacheManager.
     *
     * @return                  ArrayList<VoucherItem> - list of vouchers to be listed in the view
     */
    private ArrayList<VoucherItem> buildVoucherList()
    {
        ArrayList<VoucherItem> list = new ArrayList<>();
        long today = System.currentTimeMillis();

        // The loop index i is stored in the item as its index into CacheManager.getVouchers().
        for(int i = 0, il = CacheManager.getInstance().getVouchers().size(); i< il; i++) {
            VoucherDetails details = CacheManager.getInstance().getVouchers().get(i);
            // Only vouchers whose category id matches the opened category are listed.
            if( category.getId().equals(details.getCardVoucherCategoryId()) ) {
                // The days left are counted from the current time to the voucher's validTo
                // value, using AppUtils.daysBetween.
                int daysLeft = AppUtils.daysBetween(today, details.getValidTo());
                String valid = String.format(getString(R.string.str_voucher_days), String.valueOf(daysLeft));
                String days = details.getHappyHourDays();
                // An empty weekday string is kept empty, so no weekday line gets a label.
                if(!days.equals("")) {
                    // Weekdays come as a ";"-separated list. Exactly seven entries are shown as
                    // "all week". Otherwise the raw list is shown with the weekday label in front,
                    // for example "Mon;Tue".
                    String[] array = days.split(";");
                    if(array.length == 7) {
                        days = getString(R.string.str_voucher_all_week);
                    } else {
                        days = getString(R.string.str_voucher_weekday) + days;
                    }
                }
                String happyHour = "";
                // A time range is shown only when both start and end are set.
                if(!details.getHappyHourFrom().equals("") && !details.getHappyHourTo().equals("")) {
                    happyHour = String.format(getString(R.string.str_voucher_time), details.getHappyHourFrom(), details.getHappyHourTo());
                }
                String amount = "";
                if(!details.getValidAmount().equals("")) {
                    int disc = 0;
                    try {
                        // A non-numeric amount is logged and treated as 0, so no amount text is
                        // shown. Only a positive whole number produces the amount label.
                        disc = Integer.valueOf(details.getValidAmount());
                    }catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    if(disc > 0) {
                        amount = String.format(getString(R.string.str_voucher_amount), details.getValidAmount());
                    }
                }
                VoucherItem item = new VoucherItem(details.getId(), details.getCardVoucherCategoryId(), details.getTitle(), details.getIntroduction(), details.getText(), valid, days, happyHour, amount, details.getLogo(), details.color, details.getType(), i);
                item.gpsLat = details.getGpsLat();
                item.gpsLong = details.getGpsLong();
                item.street = details.getStreet();
                item.zip = details.getZip();
                item.city = details.getCity();

                list.add(item);
            }
        }

        return list;
    }

    /**
     * Creates the dialog used to show the result of a failed redemption
     */
     private void showInfoDialog() {
         // The title and message start empty. They are set to the error text before each showing
         // in onMessageEvent(VoucherRedemption).
         infoDialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "","", true, false);
         infoDialog.setPositiveButton(getApplicationContext().getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
             @Override
             public void onPositiveClick(DialogFragment dialog) {
                 infoDialog.dismiss();
             }
         });
     }

    /**
     * Invokes the VouchersMapActivity.
     *
     * Activates the map view listing all the vouchers in the category from which this view was activated.
     */
    private void openMapWithVouchers() {
        Intent intent = new Intent(getApplicationContext(), VouchersMapActivity.class);
        intent.putExtra("showAll", false);
        intent.putExtra("showAllInCategory", true);
        intent.putExtra("category", position);

        // The whole current list is passed to the map, so the map shows exactly the vouchers
        // listed here.
        intent.putExtra("items", vouchers);

        VouchersActivity.this.startActivity(intent);
        VouchersActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
     }

    protected void bindViews()
    {
        refreshLayout = findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = findViewById(R.id.view_swipe_refresh_recycler_view_list);
    }
}
