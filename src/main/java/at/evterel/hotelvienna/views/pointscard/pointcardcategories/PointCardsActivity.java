/*
 * Shows the point cards of one voucher category, chosen by the "position" extra, as a list built
 * from the cards cached in CacheManager. Each row can share its card, open the map for that card,
 * or start a QR scan, and the toolbar icon opens the map for every card in the category. A
 * successful scan result with request code 1000 shows a loader and sends the scanned text with the
 * card id of pendingIndex to redeemStamp. Replies come over EventBus while the activity is
 * started: a StampRedemption shows success or an error in the shared infoDialog and reloads the
 * cards, and a PointCardList rebuilds the list. pendingIndex is kept in the saved state so a scan
 * result still finds its card after recreation.
 */
package at.evterel.hotelvienna.views.pointscard.pointcardcategories;

import app.util.AppLogger;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;
import app.widget.DividerItemDecoration;
import app.widget.ToastHelper;
import app.ui.dialog.AlertDialogFragment;

import android.app.Activity;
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
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.model.StampRedemption;
import at.evterel.hotelvienna.model.PointCardList;
import at.evterel.hotelvienna.utils.CameraPermissionHandler;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.ImageShareHelper;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;
import at.evterel.hotelvienna.views.pointscard.PointCardErrorHandler;
import at.evterel.hotelvienna.views.pointscard.PointCardsMapActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PointCardsActivity extends ToolbarActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PointCardAdapter adapter;
    private CameraPermissionHandler qrScanHelper;
    private PointCardItem selectedCard;
    /**
     * Created once in setupRecycler and reused for both the congratulations and the error message,
     * so it must exist before any StampRedemption event is handled.
     */
    private AlertDialogFragment infoDialog;

    private int position = 0;
    private PointCardSummary pointCategory = null;
    private SwipeRefreshLayout refreshLayout = null;

    private ArrayList<PointCardItem> cards = null;
    /**
     * Index into cards of the row whose scan is running, or -1 when no scan is pending.
     */
    private int pendingIndex = -1;
    private LoadingDialog loadingHelper = null;
    private PointCardErrorHandler pointCardNotifier = null;
    /**
     * True when the pending scan adds the last missing stamp. It is set in onActivityResult and
     * read and cleared on a successful redemption.
     */
    private boolean bRedeemedAll = false;


    private void setupList() {
        cards = buildCards();

        // With an adapter already attached only the data is swapped, so the click listeners below
        // are set just once, when the adapter is first attached.
        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setPoints(cards);
        } else {
            if (adapter == null) {
                adapter = new PointCardAdapter(getApplicationContext(), cards);
            }
            recyclerView.setAdapter(adapter);

            adapter.setShareListener(new PointCardAdapter.OnShareClickListener() {
                @Override
                public void onShare(int position) {
                    // Reads the cards field at click time, so a rebuilt list is used and the
                    // position indexes the current rows.
                    selectedCard = cards.get(position);
                    ImageShareHelper shareHelper = new ImageShareHelper(PointCardsActivity.this, String.format(getString(R.string.strSharePointCardTitle), selectedCard.title), String.format(getString(R.string.strSharePointCardText), selectedCard.pointsCollected + "/" + selectedCard.pointsToCollect, selectedCard.title), BitmapUtils.decodeResource(getApplicationContext(), R.mipmap.img_hotel_front), getResources().getString(R.string.strRecommendAppTitle));
                    shareHelper.share();
                }
            });

            adapter.setRouteListener(new PointCardAdapter.OnRouteClickListener() {
                @Override
                public void onRoute(int position) {
                    selectedCard = cards.get(position);
                    Intent intent = new Intent(getApplicationContext(), PointCardsMapActivity.class);
                    intent.putExtra("showAll", false);
                    intent.putExtra("showAllInCategory", false);
                    // The whole card goes with the intent, so PointCardItem must be Serializable
                    // or Parcelable for putExtra to accept it.
                    intent.putExtra("item", selectedCard);
                    intent.putExtra("position", position);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            adapter.setScanListener(new PointCardAdapter.OnScanClickListener() {
                @Override
                public void onScan(int position) {
                    // Stored before the scan starts, since the result arrives later in
                    // onActivityResult with no row information.
                    pendingIndex = position;
                    startScan(pendingIndex);
                }
            });
        }
    }

    private void setupRecycler() {

        // Pull-to-refresh is turned off here; the layout is shared with the category screen, which
        // uses it.
        refreshLayout.setEnabled(false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Six dp converted to pixels gives the spacing that DividerItemDecoration puts between
        // rows.
        int offset = (int) (DisplayUtils.dpToPx(getApplicationContext(), 6));
        recyclerView.addItemDecoration(new DividerItemDecoration(offset));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Builds infoDialog here, so setupRecycler has to run before any redemption reply can use
        // the dialog.
        showInfoDialog();
    }

    private void startScan(int index) {
        if (qrScanHelper != null) {
            qrScanHelper.startScan();
        }
    }

    private void setupToolbar() {
        if (pointCategory != null) {
            toolbar.withSubtitle(pointCategory.getTitle());
        }

        poiIcon.setVisibility(View.VISIBLE);
        poiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    /**
     * The card list is built from the cached point cards, keeping only those whose voucher category
     * id equals the selected category's id. It is empty when no category is set or none match.
     */
    private ArrayList<PointCardItem> buildCards() {
        PointCardDetails item;
        PointCardSummary pic;

        ArrayList<PointCardItem> items = new ArrayList<>();
        int sz = CacheManager.getInstance().getPointCards().size();
        PointCardItem d;
        for (int i = 0; i < sz; i++) {
            item = CacheManager.getInstance().getPointCards().get(i);
            pic = pointCategory;

            if (pic != null) {
                if (pic.getId().equals(item.getCardVoucherCategoryId())) {
                    ArrayList<String> values = new ArrayList<>();
                    // Both counts are strings and must parse as integers, or Integer.valueOf
                    // throws NumberFormatException.
                    int iPointsToCollect = Integer.valueOf(item.getPointsToCollect());
                    int iPointsCollected = Integer.valueOf(item.getPointsCollected());
                    int iMaxPoints = 10;
                    for (int p = 0; p < iMaxPoints; p++) {
                        // Exactly ten slots are made: "1" for a collected stamp, "2" for one still
                        // open, "0" beyond the card's size. With 6 to collect and 2 collected the
                        // slots read 1,1,2,2,2,2,0,0,0,0.
                        values.add(p, p < iPointsToCollect ? (p < iPointsCollected ? "1" : "2") : "0");
                    }

                    // The last argument i is the card's index in the full cached list, not its row
                    // in this filtered list.
                    d = new PointCardItem(item.getId(), item.getTitle(), item.getIntroduction(), item.getLogo(), item.getPointsCollected(), item.getPointsToCollect(), item.getText(), values, item.color, i);

                    d.latitude = item.getGpsLat();
                    d.longitude = item.getGpsLong();
                    d.street = item.getStreet();
                    d.zip = item.getZip();
                    d.city = item.getCity();

                    items.add(d);
                }
            }
        }

        return items;
    }

    private void showInfoDialog() {
        // Title and message start empty and are filled in just before each show.
        infoDialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, "", "", true, false);
        infoDialog.setPositiveButton(getApplicationContext().getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                infoDialog.dismiss();
            }
        });
    }

    private void openMap() {
        Intent intent = new Intent(getApplicationContext(), PointCardsMapActivity.class);
        intent.putExtra("showAll", false);
        intent.putExtra("showAllInCategory", true);
        // The category is sent as its index in the cached category list, the same value this
        // activity received.
        intent.putExtra("category", position);
        // The filtered list goes as a Serializable ArrayList extra.
        intent.putExtra("items", cards);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_point_cards);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_swipe_refresh_recycler_view;
    }

    @Override
    public void onActivityResult(int currentRequestCode, int resultCode, Intent data) {
        AppLogger.e("PointCardFragment requestCode:" + currentRequestCode + "; resultCode:" + resultCode);

        // 1000: QR scan request
        if (currentRequestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                AppLogger.e("PointCardFragment QR requestCode:" + currentRequestCode + "; resultCode:" + resultCode);
                // The scanned text is read from the "SCAN_RESULT" extra and passed unchanged to
                // redeemStamp.
                String contents = data.getStringExtra("SCAN_RESULT");

                if (loadingHelper != null && !loadingHelper.isShowing()) {
                    loadingHelper.setMessage(getString(R.string.str_request_process));
                    loadingHelper.show();
                }

                // pendingIndex must still point into cards here. After recreation it is restored
                // from the saved state and cards is rebuilt in onCreate from the same cache.
                PointCardItem data2Cache = cards.get(pendingIndex);
                String id = data2Cache.cardId;

                int iMaxPoints = Integer.valueOf(data2Cache.pointsToCollect);
                int iPoints = Integer.valueOf(data2Cache.pointsCollected);
                // True when this scan adds the last missing stamp: with 8 to collect and 7
                // collected, 7 == 8 - 1, so the card is now full.
                bRedeemedAll = iPoints == (iMaxPoints - 1);

                pointCardNotifier.redeemStamp(contents, id);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_scan_cancel), Toast.LENGTH_SHORT).show();
            }
        }

        // The base class is called after the scan handling, for every request code.
        super.onActivityResult(currentRequestCode, resultCode, data);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the scanner was in front: the scan result needs the card picked; the
        // list is built again from the cache below.
        if (savedInstanceState != null) {
            // Defaults to -1 when the key was never saved.
            pendingIndex = savedInstanceState.getInt("pendingIndex", -1);
        }

        loadingHelper = new LoadingDialog(PointCardsActivity.this);
        pointCardNotifier = new PointCardErrorHandler(PointCardsActivity.this);

        if (qrScanHelper == null) {
            qrScanHelper = new CameraPermissionHandler(PointCardsActivity.this);
        }

        Intent intent = getIntent();

        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            // The position extra indexes the cached categories list directly. A missing extra falls
            // back to the first category.
            pointCategory = CacheManager.getInstance().getCardVoucherCategories().get(position);

            // Setzt Toolbar Title
            setupToolbar();
            // The views must be found before setupRecycler and setupList, which both use
            // refreshLayout and recyclerView.
            findViews();
            setupRecycler();
            setupList();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PointCardList event) {
        if (event != null) {
            // A code of "0" rebuilds the list from the cache; any other code is turned into a
            // short toast.
            if (event.code.equals("0")) {
                setupList();

            } else {
                String sErrorMessage = ErrorMessages.getErrorMessage(getApplicationContext(), event.code);
                ToastHelper.showTextShort(getApplicationContext(), sErrorMessage);
            }
        }

        // The loader is dismissed only while it is shown, the same test the reply
        // handlers for both event types use.
        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StampRedemption event) {
        AppLogger.e("EventStampRedeemed");

        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        }

        // The value returned by errorMessageFor is compared against two success values below;
        // anything else is shown as the error text.
        String sErrorMessage = pointCardNotifier.errorMessageFor(event.code);

        if (sErrorMessage.equals("0") || sErrorMessage.equals("100000")) {
            Toast.makeText(getApplicationContext(), getString(R.string.string_redeem_point_card_success), Toast.LENGTH_LONG).show();

            // Cleared at once so a later success does not show the congratulations again.
            if (bRedeemedAll) {
                bRedeemedAll = false;
                infoDialog.setTitle(getString(R.string.string_congratulations));
                infoDialog.setMessage(getString(R.string.string_redeem_congratulations_message));
                DialogUtils.showDialogSafely(PointCardsActivity.this, infoDialog, "handleRedemptionResultDialog");
            } else {
                // Without the congratulations dialog, the loader stays up until the PointCardList
                // reply after the reload dismisses it.
                if (loadingHelper != null && !loadingHelper.isShowing()) {
                    loadingHelper.setMessage(getString(R.string.str_loading_message));
                    loadingHelper.show();
                }
            }

            // After a success the point cards are reloaded, and the PointCardList reply rebuilds the
            // list with the new point counts.
            CacheManager.getInstance().loadPointCards(getApplicationContext());

        } else {
            // The dialog is titled as an error and shows the returned text, with no reload.
            infoDialog.setTitle(getString(R.string.string_error_title));
            infoDialog.setMessage(sErrorMessage);
            DialogUtils.showDialogSafely(PointCardsActivity.this, infoDialog, "handleRedemptionResultDialog");
        }

        // Reset after both success and error, so the reply closes the pending scan.
        pendingIndex = -1;
    }

    @SuppressWarnings("unused")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (qrScanHelper != null) {
            qrScanHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onStart() {
        super.onStart();

        // Register as an event bus listener.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Events are delivered to the two MAIN-thread handlers only between onStart and
            // onStop; the isRegistered check prevents registering twice.
            EventBus.getDefault().register(this);
        }
    }

    @SuppressWarnings("unused")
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
        // Saves the pending row so a scan result delivered after the activity is recreated can
        // still find its card.
        outState.putInt("pendingIndex", pendingIndex);
    }

    protected void findViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_swipe_refresh_recycler_view_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.view_swipe_refresh_recycler_view_list);
    }
}
