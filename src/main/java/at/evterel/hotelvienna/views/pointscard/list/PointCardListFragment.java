/*
 * Builds a vertical list of the point cards that belong to the first cached category and turns a
 * QR scan on one card into a stamp redemption request. The constructor runs setupViews, which
 * inflates a swipe-refresh recycler layout into the given content view, and then bindAdapter,
 * which rebuilds the cards from CacheManager and wires the share, route and scan listeners. A scan
 * click stores selectedPosition and starts the scan. handleScanResult then passes the scanned text
 * and card id to PointCardErrorHandler, and onEventRedeemedStampReceived receives the outcome.
 * reattach repeats setup only when the views are gone, then rebinds.
 */
package at.evterel.hotelvienna.views.pointscard.list;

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

import app.widget.DividerItemDecoration;
import app.ui.dialog.AlertDialogFragment;
import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.PointCardAdapter;
import at.evterel.hotelvienna.data.PointCardItem;
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.model.StampRedemption;
import at.evterel.hotelvienna.utils.CameraPermissionHandler;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.AbstractPlaceholder;
import at.evterel.hotelvienna.views.pointscard.PointCardErrorHandler;
import at.evterel.hotelvienna.views.pointscard.PointCardsMapActivity;

import java.util.ArrayList;

/**
 * A fragment handling list views for PointCards.
 */
public class PointCardListFragment extends AbstractPlaceholder {

    // views and adapters
    private FragmentActivity activity = null;
    /**
     * The content view supplied by the parent; rootView is added to it, and removeViews clears
     * every child it holds, not only rootView.
     */
    private FrameLayout frameLayout = null;
    private View rootView = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private PointCardAdapter adapter;
    private AlertDialogFragment dialog;

    // permissions
    private CameraPermissionHandler permissionHelper;

    // variables
    private ArrayList<PointCardItem> cards = null;
    /**
     * Index into cards of the card being scanned, with -1 meaning none. onScan sets it,
     * setSelectedPosition restores it after recreation, and every redemption outcome resets it to
     * -1.
     */
    private int selectedPosition = -1;
    /**
     * Set by the share and route listeners to the card that was tapped.
     */
    private PointCardItem selectedCard;
    private LoadingDialog loadingDialog = null;
    private PointCardErrorHandler errorHandler = null;
    /**
     * True when the stamp being redeemed is the last one the card needs; it decides whether a
     * success shows the congratulations dialog or the loading dialog.
     */
    private boolean redeemPending = false;

    /**
     * Instantiates a new PointCardListFragment.
     * @param activity the current activity
     * @param frameLayout the content view from the parent fragment
     */
    public PointCardListFragment(FragmentActivity activity, View frameLayout) {
        // setupViews must run first, because bindAdapter uses the recyclerView and swipeRefresh
        // that it creates.
        setupViews(activity, frameLayout);
        bindAdapter();
    }

    /**
     * Creates the ArrayList<> containing the PointCardItem.
     * @return ArrayList<> containing the PointCardItem for the first category
     */
    private ArrayList<PointCardItem> buildCards() {
        ArrayList<PointCardItem> tempCards = new ArrayList<>();
        // Only the first category is listed. This assumes the categories cache is not empty,
        // which the parent fragment checks before creating this list.
        String id = CacheManager.getInstance().getCardVoucherCategories().get(0).getId();

        // Every cached point card is checked, and only those whose category id matches the first
        // category are kept; i is the index in the full cache, not in the filtered list.
        for (int i = 0; i < CacheManager.getInstance().getPointCards().size(); i++) {
            PointCardDetails details = CacheManager.getInstance().getPointCards().get(i);
            if (id.equals(details.getCardVoucherCategoryId())) {
                ArrayList<String> points = new ArrayList<>();
                // Both counts are strings in the cache and are parsed with Integer.valueOf, which
                // throws NumberFormatException on text that is not a number.
                int pointsToCollect = Integer.valueOf(details.getPointsToCollect());
                int pointsCollected = Integer.valueOf(details.getPointsCollected());
                // Exactly ten slots are built: "1" for a collected point, "2" for a point still
                // open and "0" beyond pointsToCollect. With 6 to collect and 4 collected this
                // gives 1,1,1,1,2,2,0,0,0,0.
                for (int j = 0; j < 10; j++)
                    if (j < pointsToCollect)
                        if (j < pointsCollected)
                            points.add(j, "1");
                        else
                            points.add(j, "2");
                    else
                        points.add(j, "0");
                // The last argument is the cache index i, so for a filtered list it can differ
                // from the item's position in the adapter.
                PointCardItem item = new PointCardItem(details.getId(),
                        details.getTitle(),
                        details.getIntroduction(),
                        details.getLogo(),
                        details.getPointsCollected(),
                        details.getPointsToCollect(),
                        details.getText(),
                        points,
                        details.color,
                        i);
                // Location and address are copied so that the route and map screens can place the
                // card.
                item.latitude = details.getGpsLat();
                item.longitude = details.getGpsLong();
                item.street = details.getStreet();
                item.zip = details.getZip();
                item.city = details.getCity();
                tempCards.add(item);
            }
        }
        return tempCards;
    }

    private void showLogoDialog() {
        // One shared dialog is created with the logo and an OK button;
        // onEventRedeemedStampReceived later sets its title and message for both success and
        // error, so it must exist before any outcome arrives.
        this.dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "", "", true, false);
        this.dialog.setPositiveButton(activity.getApplicationContext().getString(R.string.str_ok),
                new AlertDialogFragment.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog1) {
                        // dialog here is the enclosing field, not the dialog1 parameter, so OK
                        // dismisses whichever dialog the field holds when it is clicked.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Starts the QR code scan through the permission handler.
     */
    private void requestPermission(int position) {
        // The result comes back through handleScanResult, which reads the card from
        // selectedPosition that onScan set before this call.
        if (permissionHelper != null)
            permissionHelper.startScan();
    }

    protected void setupViews(FragmentActivity activity, View contentView) {
        // setupViews can run again from reattach. The loading dialog, error handler and permission
        // handler are created only once and kept, while the layout is inflated and the logo dialog
        // rebuilt on each call.
        this.activity = activity;
        // The content view is cast to FrameLayout, so any other view type throws
        // ClassCastException here.
        this.frameLayout = (FrameLayout) contentView;

        // loading dialog
        if (this.loadingDialog == null)
            this.loadingDialog = new LoadingDialog(activity);

        if (this.errorHandler == null)
            this.errorHandler = new PointCardErrorHandler(activity);

        // permission to access the camera
        if (this.permissionHelper == null)
            this.permissionHelper = new CameraPermissionHandler(activity);

        // inflate views; rootView is the inflated layout, added to the content view
        this.rootView = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.view_swipe_refresh_recycler_view,
                        frameLayout, false);
        // Inflating with attachToRoot false gives the layout the parent's layout params, and this
        // addView then does the actual attaching.
        this.frameLayout.addView(this.rootView);
        this.swipeRefresh = this.rootView.findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        this.recyclerView = this.rootView.findViewById(R.id.view_swipe_refresh_recycler_view_list);

        // initialize views
        swipeRefresh.setEnabled(false);

        // The list size does not depend on its contents, so the RecyclerView can skip measuring
        // itself again when items change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // The gap between cards is given as 6 dp and converted to pixels for the current screen.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                (int) DisplayUtils.dpToPx(activity.getApplicationContext(), 6.0F));
        recyclerView.addItemDecoration(dividerItemDecoration);

        this.layoutManager = new LinearLayoutManager(activity);
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        showLogoDialog();
    }

    /**
     * Open PointCardsMapActivity to show the cards of the one category on a map.
     */
    public void openMap() {
        // Unlike onRoute, which sends one item, this sends the whole filtered list with position 0
        // and showAllInCategory set, so the map shows every card of the category.
        Intent mapIntent = new Intent(activity.getApplicationContext(), PointCardsMapActivity.class);
        mapIntent.putExtra("showAllInCategory", true);
        mapIntent.putExtra("items", cards);
        mapIntent.putExtra("position", 0);
        this.activity.startActivity(mapIntent);
        // Same slide transition as the route action.
        this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Handles the result of the QR code scan.
     *
     * @param requestCode code for request: 1000 - scan result
     * @param resultCode code for result: result code was OK / result code was cancelled by the user
     * @param data the intent holding the scan result
     */
    public void handleScanResult(int requestCode, int resultCode, Intent data) {

        AppLogger.e("PointCardFragment requestCode:" + requestCode + "; resultCode:" + resultCode);

        // Only request code 1000 is handled here; results for any other code are just logged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                AppLogger.e("PointCardFragment QR requestCode:" + requestCode + "; resultCode:" + resultCode);
                // The scanned QR text is read from the SCAN_RESULT extra.
                String result = data.getStringExtra("SCAN_RESULT");
                // The dialog is shown only when not already visible, so results arriving close
                // together do not show it twice.
                if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
                    this.loadingDialog.setMessage(activity.getApplicationContext().getString(R.string.str_request_process));
                    this.loadingDialog.show();
                }

                // selectedPosition must be a valid index into cards at this point, set by onScan
                // or restored through setSelectedPosition after recreation.
                String id = this.cards.get(this.selectedPosition).cardId;
                int pointsToCollect = Integer.valueOf(this.cards.get(this.selectedPosition).pointsToCollect);
                int pointsCollected = Integer.valueOf(this.cards.get(this.selectedPosition).pointsCollected);
                // A card with 10 to collect and 9 collected is completed by this stamp, so
                // redeemPending becomes true; with 8 collected it stays false.
                if (pointsCollected == pointsToCollect - 1)
                    redeemPending = true;
                else
                    redeemPending = false;
                // The handler takes the scanned value first and the card id second, then passes
                // them to CacheManager as id then value.
                errorHandler.redeemStamp(result, id);
            } else if (resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(activity.getApplicationContext(),
                        activity.getApplicationContext().getString(R.string.str_scan_cancel),
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the result of CameraPermissionHandler.
     *
     * @param requestCode code for request
     * @param permissions inorder to access camera and QR Code scanner
     * @param grantResults inorder to access camera and QR Code scanner
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission outcome goes to the same handler that started the scan, so it can
        // continue with the camera request.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void bindAdapter() {
        // Cards are always rebuilt from the cache, so each bind shows the latest point counts.
        this.cards = buildCards();
        // Three cases: an attached adapter only gets new data; no adapter yet means a new one with
        // listeners; a kept adapter on a new recyclerView, after setupViews, is updated and
        // attached again with listeners set again.
        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setPoints(this.cards);
        } else {
            if (adapter == null)
                adapter = new PointCardAdapter(this.activity.getApplicationContext(), this.cards);
            else // views set up again get the kept adapter, which then shows the rebuilt cards
                adapter.setPoints(this.cards);
            recyclerView.setAdapter(adapter);

            // click listener for share action
            adapter.setShareListener(new PointCardAdapter.OnShareClickListener() {
                @Override
                public void onShare(int position) {
                    // The listeners read the cards field, not a copy, so after a rebind they index
                    // the rebuilt list by adapter position.
                    selectedCard = cards.get(position);
                    ImageShareHelper sharer = new ImageShareHelper(activity,
                            String.format(activity.getApplicationContext().getString(R.string.strSharePointCardTitle),
                                    selectedCard.title),
                            String.format(activity.getApplicationContext().getString(R.string.strSharePointCardText),
                                    selectedCard.pointsCollected + "/" + selectedCard.pointsToCollect,
                                    selectedCard.title),
                            BitmapUtils.decodeResource(activity.getApplicationContext(), R.mipmap.img_hotel_front),
                            activity.getApplicationContext().getResources().getString(R.string.strRecommendAppTitle));
                    // The share text fills in collected and total as "collected/total", for
                    // example "4/6", together with the card title.
                    sharer.share();
                }
            });

            // click listener for route action
            adapter.setRouteListener(new PointCardAdapter.OnRouteClickListener() {
                @Override
                public void onRoute(int position) {
                    // Only the tapped card is sent, with both show flags false, so the map focuses
                    // on that single card.
                    selectedCard = cards.get(position);
                    Intent intent = new Intent(activity.getApplicationContext(), PointCardsMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    intent.putExtra("item", selectedCard);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // click listener for scan/collect action
            adapter.setScanListener(new PointCardAdapter.OnScanClickListener() {
                @Override
                public void onScan(int position) {
                    // The position is stored before the scan starts because the scan result
                    // arrives later in handleScanResult, which only has this index to find the
                    // card.
                    selectedPosition = position;
                    requestPermission(selectedPosition);
                }
            });
        }

        // set the swipeRefresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Swipe refresh is disabled in setupViews; this listener restarts the load chain
                // at the categories, and bindAdapter replaces it on every call.
                CacheManager.getInstance().loadCardVoucherCategories(activity.getApplicationContext());
            }
        });
    }

    public void onEventRedeemedStampReceived(StampRedemption event) {
        AppLogger.e("EventStampRedeemed");

        // clear loading dialog
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
            this.loadingDialog.dismiss();

        // The event code is mapped to a message; "0" and "100000" come back unchanged and both
        // count as success, while unmapped codes give an empty message. A code of "-60004", for
        // example, yields the QR code error string.
        String message = errorHandler.errorMessageFor(event.code);
        if (message.equals("0") || message.equals("100000")) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.string_redeem_point_card_success), Toast.LENGTH_LONG).show();
            // Set in handleScanResult: a completed card shows the congratulations dialog, and any
            // other success shows the loading dialog while the cards reload.
            if (redeemPending) {
                redeemPending = false;
                //show congratulations alert to the user
                this.dialog.setTitle(activity.getApplicationContext().getString(R.string.string_congratulations));
                this.dialog.setMessage(activity.getApplicationContext().getString(R.string.string_redeem_congratulations_message));
                // The shared logo dialog is reused here with new title and message, under the same
                // tag as the error case.
                DialogUtils.showDialogSafely(activity, this.dialog, "handleRedemptionResultDialog");
            } else {
                if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
                    this.loadingDialog.setMessage(activity.getApplicationContext().getString(R.string.str_loading_message));
                    this.loadingDialog.show();
                }
            }
            // Reloading the point cards refreshes the point counts; the resulting PointCardList event
            // makes the parent call reattach.
            CacheManager.getInstance().loadPointCards(activity.getApplicationContext());
        } else {
            // Errors reuse the same dialog, so the message can be empty for codes
            // PointCardErrorHandler does not list.
            this.dialog.setTitle(activity.getApplicationContext().getString(R.string.string_error_title));
            this.dialog.setMessage(message);
            DialogUtils.showDialogSafely(activity, this.dialog, "handleRedemptionResultDialog");
        }
        // Reset after every outcome, success or error, so a later scan result needs a new onScan
        // before it has a card to use.
        this.selectedPosition = -1;
    }

    /** The card whose scan is pending; the parent keeps it when it is recreated. */
    public int getSelectedPosition() {
        // Returns -1 when no scan is pending.
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Clearing the content view detaches rootView, so a later reattach sees a different parent and
     * runs setupViews again.
     */
    public void removeViews() {
        // remove all old views
        if (this.frameLayout != null)
            this.frameLayout.removeAllViews();
    }

    public void reattach(FragmentActivity activity, View contentView) {
        // setupViews is needed again only if the inflated views were lost or are no longer in this
        // content view, for example after removeViews or when the section gets a new view.
        if (this.rootView == null || this.rootView.getParent() != contentView || this.swipeRefresh == null || this.recyclerView == null) {
            setupViews(activity, contentView);
        }
        // Always rebinds, so a point-card reload reaching this method shows the new counts even
        // when the views were kept.
        bindAdapter();

        // A refresh that ended with reattach has finished loading, so the spinner is stopped here.
        if (this.swipeRefresh != null && this.swipeRefresh.isRefreshing())
            this.swipeRefresh.setRefreshing(false);
    }
}
