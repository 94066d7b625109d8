/*
 * Lists the point cards of one category, lets the user scan a QR code to add a stamp to a card,
 * and opens cards on the map. onCreate starts a category load through CacheManager. The result
 * arrives as a CategoryPointCardList event, after which refreshList rebuilds the list from the
 * cache. A scan click sets selectedPosition, onActivityResult sends a redemption for that card
 * with the scanned contents, and the StampRedemption event reports the outcome, shows a toast or
 * dialog and reloads the category. Both events reach the activity only while it is registered with
 * EventBus between onStart and onStop, and selectedPosition and items survive recreation through
 * the saved state.
 */
package at.evterel.hotelvienna.views.pointscard;

import app.widget.DividerItemDecoration;
import app.widget.ToastHelper;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;
import app.ui.dialog.AlertDialogFragment;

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
import at.evterel.hotelvienna.adapters.PointCardAdapter;
import at.evterel.hotelvienna.data.PointCardItem;
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.model.StampRedemption;
import at.evterel.hotelvienna.model.CategoryPointCardList;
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

public class PointCardsWithCategoryIDActivity extends ToolbarActivity{
    private RecyclerView recyclerView;
    private PointCardAdapter adapter;
    /**
     * Read from the "categoryID" extra and used for the first load and for every reload after a
     * successful redemption.
     */
    private String categoryId="";
    private AlertDialogFragment dialog;
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * The list shown in the adapter. The share, route and scan handlers index into it by adapter
     * position.
     */
    private ArrayList<PointCardItem> items=null;
    /**
     * -1 means no card is picked. A scan click sets it, and every redemption result resets it.
     */
    private int selectedPosition=-1;
    private PointCardItem selectedItem;
    private LoadingDialog loadingDialog = null;
    private PointCardErrorHandler helper = null;
    /**
     * True when the pending stamp is the card's last one; it decides between the congratulations
     * dialog and the loading dialog after success.
     */
    private boolean redeemPending = false;
    private LinearLayoutManager layoutManager;

    private CameraPermissionHandler permissionHelper;
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_point_cards);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_recycler_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLogger.e("PointCardFragment requestCode:" + requestCode + "; resultCode:" + resultCode);
        // Only request code 1000 is handled here, and it reads a "SCAN_RESULT" extra. Every code
        // is still passed on to super at the end.
        if(requestCode == 1000 ) {
            if(resultCode == RESULT_OK) {
                AppLogger.e("PointCardFragment QR requestCode:" + requestCode + "; resultCode:" + resultCode);
                String contents = intent.getStringExtra("SCAN_RESULT");
                //after a successful scan, show the loading dialog until the server
                // returned either success OR error
                if(loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setMessage(getString(R.string.str_request_process));
                    loadingDialog.show();
                }

                // selectedPosition must still point at the card picked before the scan; after
                // recreation both it and items come from the saved state.
                PointCardItem item = items.get(selectedPosition);
                String cardId = item.cardId;
                // Stamp counts are strings, and a non-numeric value throws here. Example:
                // pointsToCollect "10" and pointsCollected "9" means this scan completes the card.
                int totalEntries = Integer.valueOf(item.pointsToCollect);
                int currentEntry = Integer.valueOf(item.pointsCollected);
                if(currentEntry ==(totalEntries-1)){ //last stamp will be redeemed when adding this one

                    //show redeemed stamp only if pending stamp is the last one
                    redeemPending = true;
                } else {
                    //reset, not redeemed
                    redeemPending = false;
                }

                // Sends the scanned contents with the card id. The outcome comes back as a StampRedemption
                // event.
                helper.redeemStamp(contents, cardId );
            } else if(resultCode == RESULT_CANCELED) {
                //toast message 'cancel'
                Toast.makeText(getApplicationContext(),getString(R.string.str_scan_cancel),Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every request code, after any scan handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the scanner was in front: the scan result needs the card picked and the
        // list it was picked from, which the load started below replaces only later.
        if(savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
            items = (ArrayList<PointCardItem>) savedInstanceState.getSerializable("items");
        }
        //init vars
        loadingDialog = new LoadingDialog(this);
        // Sends redemptions and turns result codes into messages, as used in onActivityResult and
        // the StampRedemption handler.
        helper = new PointCardErrorHandler(this);
        if(permissionHelper == null) {
            permissionHelper = new CameraPermissionHandler(this);
        }

        //get input args
        Intent intent = getIntent();
        if(intent != null) {
            // getStringExtra gives null when the extra is missing, and that value is passed on to
            // the load as is.
            categoryId = intent.getStringExtra("categoryID");

            setupToolbar();
            // Must run before setupRecyclerView, which uses swipeRefresh and recyclerView.
            bindViews();
            // setupRecyclerView also creates the shared alert dialog. The StampRedemption handler needs
            // that dialog, so it must exist before any results arrive.
            setupRecyclerView();

            //load point cards
            loadingDialog.show();
            // The loaded list arrives later as a CategoryPointCardList event, handled in onMessageEvent.
            CacheManager.getInstance().loadCategoryPointCards(getApplicationContext(), categoryId);
        }
    }

    // This method will be called when a MessageEvent is posted (in the UI thread for Toast)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryPointCardList group) {
        // The loader is dismissed on every load result, error or success.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(group != null) {
            // Only the code string "0" counts as success. Any other code is shown as a short toast
            // mapped by ErrorMessages.
            if(group.code.equals("0")) { //successful
                //also refresh list here!
                refreshList();
            } else { //error
                String message = ErrorMessages.getErrorMessage(getApplicationContext(), group.code);
                ToastHelper.showTextShort(getApplicationContext(), message);
            }
        }
    }

    // This method will be called when a MessageEvent is posted (in the UI thread for Toast)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StampRedemption event) {
        AppLogger.e("EventStampRedeemed");

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The helper's result also serves as a status: the strings "0" and "100000" count as
        // success, and anything else is shown as the error text.
        String message = helper.errorMessageFor(event.code);

        if(message.equals("0") || message.equals("100000")){ //Success
            Toast.makeText(getApplicationContext(), getString(R.string.string_redeem_point_card_success), Toast.LENGTH_LONG).show();

            // Completing a card shows the congratulations dialog. Otherwise a loading dialog stays
            // up until the reload's CategoryPointCardList event dismisses it.
            if (redeemPending ){
                redeemPending = false; //reset
                dialog.setTitle(getString(R.string.string_congratulations));
                dialog.setMessage(getString(R.string.string_redeem_congratulations_message));
                DialogUtils.showDialogSafely(this, dialog, "handleRedemptionResultDialog");
            } else {

                if(loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setMessage(getString(R.string.str_loading_message));
                    loadingDialog.show();
                }
            }

            //Reload data
            CacheManager.getInstance().loadCategoryPointCards(getApplicationContext(), categoryId);
        } else { //Error
            String title = getString(R.string.string_error_title);
            dialog.setTitle(title);
            dialog.setMessage(message);
            DialogUtils.showDialogSafely(this, dialog, "handleRedemptionResultDialog");
        }

        // Cleared after every result; the next scan click sets it again.
        selectedPosition =-1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the same helper that starts scans.
        if(permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, hence the check. Registration spans
        // onStart to onStop only.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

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
        // Kept so that a scan result delivered after recreation can still find the picked card;
        // onCreate reads both back.
        outState.putInt("selectedPosition", selectedPosition);
        outState.putSerializable("items", items);
    }
    protected void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.view_swipe_refresh_recycler_view_list);
    }

    /**
     * The first call attaches the adapter and its three listeners. Later calls, with the adapter
     * already attached, only pass the new list through setPoints. The listeners read the items
     * field when clicked, so they always index the latest list.
     */
    private void refreshList() {
        items = buildItems();
        if(adapter != null && recyclerView.getAdapter() != null){
            adapter.setPoints(items);
        } else {
            if(adapter == null){
                adapter = new PointCardAdapter(getApplicationContext(), items);
            }

            recyclerView.setAdapter(adapter);
            adapter.setShareListener(new PointCardAdapter.OnShareClickListener() {
                @Override
                public void onShare(int position) {
                    selectedItem = items.get(position);
                    // The share text includes progress as collected/total, for example "3/10",
                    // together with the card title and a bundled hotel image.
                    new ImageShareHelper(PointCardsWithCategoryIDActivity.this, String.format(PointCardsWithCategoryIDActivity.this.getString(R.string.strSharePointCardTitle), selectedItem.title),
                            String.format(PointCardsWithCategoryIDActivity.this.getString(R.string.strSharePointCardText), selectedItem.pointsCollected + "/" + selectedItem.pointsToCollect, selectedItem.title),
                            BitmapUtils.decodeResource(getApplicationContext(), R.mipmap.img_hotel_front),
                            getResources().getString(R.string.strRecommendAppTitle)).share();
                }
            });
            adapter.setRouteListener(new PointCardAdapter.OnRouteClickListener() {
                @Override
                public void onRoute(int position) {
                    selectedItem = items.get(position);
                    // Opens the map in single-item mode: both flags are false and the item is
                    // passed as a serialized extra.
                    Intent intent = new Intent(getApplicationContext(), PointCardsMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    intent.putExtra("item", selectedItem);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            adapter.setScanListener(new PointCardAdapter.OnScanClickListener() {
                @Override
                public void onScan(int position) {
                    // Stored before the scanner opens so that onActivityResult knows which card
                    // the scan belongs to.
                    selectedPosition = position;
                    startScan(selectedPosition);
                }
            });
        }
    }

    private void setupRecyclerView() {
        // Pull-to-refresh is off; the list changes only through the category loads.
        swipeRefresh.setEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration((int) DisplayUtils.dpToPx(getApplicationContext(), 6)));
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The shared alert dialog is created here, so it exists before any redemption result is
        // handled.
        setupDialog();
    }

    private void startScan(int position) {
        if(permissionHelper != null) {
            // The scan starts through the camera permission helper; the position argument is not
            // passed on.
            permissionHelper.startScan();
        }
    }

    private void setupToolbar() {
        // The toolbar's map icon opens all cards of this category on the map.
        poiIcon.setVisibility(View.VISIBLE);
        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAllOnMap();
            }
        });
    }

    /**
     * Builds the adapter's list from the cached category cards, copying the title, logo, point
     * counts, coordinates and address of each card.
     */
    private ArrayList<PointCardItem> buildItems() {
        ArrayList<PointCardItem> items = new ArrayList<>();
        int size = CacheManager.getInstance().getCategoryPointCards().size();
        for(int i=0;i<size;i++) {
            ArrayList<String> stamps = new ArrayList<>();
            PointCardDetails details = CacheManager.getInstance().getCategoryPointCards().get(i);

            // Both counts are parsed from strings, and a non-numeric value throws here.
            int total = Integer.valueOf(details.getPointsToCollect());
            int available = Integer.valueOf(details.getPointsCollected());
            // Always ten slots: "1" for a collected stamp, "2" for an open one, "0" for a slot the
            // card does not use. For total 5 and collected 2 this gives 1,1,2,2,2,0,0,0,0,0. Only
            // slots 0 to 9 are built.
            for(int j=0;j<10;j++) {

                if(j < total) {
                    if(j < available) {
                        //stamp collected
                        stamps.add(j, "1");
                    } else {
                        stamps.add(j, "2");
                    }
                } else {
                    //slot not used by this card
                    stamps.add(j, "0");
                }
            }

            // The last argument is the card's index in the cached list.
            PointCardItem item = new PointCardItem(details.getId(), details.getTitle(), details.getIntroduction(), details.getLogo(), details.getPointsCollected(), details.getPointsToCollect(), details.getText(), stamps, details.color, i);
            // Coordinates and address are copied for the map screen's markers and snippets.
            item.latitude = details.getGpsLat();
            item.longitude = details.getGpsLong();

            item.street = details.getStreet();
            item.zip = details.getZip();
            item.city = details.getCity();
            items.add(item);
        }
        return items;
    }

    /**
     * One reusable dialog with an empty title and message; callers set both before each show. OK
     * dismisses it through the activity field.
     */
    private void setupDialog() {
        String message = "";
        String title = "";
        dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, title, message, true, false);
        dialog.setPositiveButton(getApplicationContext().getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                PointCardsWithCategoryIDActivity.this.dialog.dismiss();
            }
        });
    }

    /**
     * Opens the map in category mode with the current items. No "category" extra is put, so the
     * map screen falls back to index 0 of the cached categories for its subtitle and its non-null
     * check. Before the first load items is null, and the map then draws no markers.
     */
    private void openAllOnMap() {
        Intent intent = new Intent(getApplicationContext(), PointCardsMapActivity.class);
        intent.putExtra("showAll", false);
        intent.putExtra("showAllInCategory", true);
        intent.putExtra("items", items);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
