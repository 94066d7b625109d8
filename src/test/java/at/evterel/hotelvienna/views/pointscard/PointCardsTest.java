/*
 * Tests of the point card section, built mostly on helpers from VouchersTest. start and started
 * record screens that the @After stop stops; scan and scanAcrossRecreation feed a QR code to a
 * card's scan button; answer returns the dialog shown after a scan, or null; texts reads one view
 * id's text from each list row. The tests go from PointCardsFragment's categories to
 * PointCardsActivity's cards, check the "collected / toCollect" stamp text against CacheManager's
 * point cards, follow stamp scans up to a full card and its reset, and check sharing, the maps
 * built from card coordinates and the rebuilding of cleared views. firstCategory fills both caches
 * before starting PointCardsActivity at position 0, so tests using it need no hosted fragment;
 * titles, totals and codes come from the server's fixed data.
 */
package at.evterel.hotelvienna.views.pointscard;

import static at.evterel.hotelvienna.TestScreens.failedLoadClosesTheLoadingDialog;
import static at.evterel.hotelvienna.TestScreens.showsText;
import static at.evterel.hotelvienna.TestScreens.waitFor;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.answer;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.click;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.frame;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.pickedAgainListsItsRows;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.scan;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.scanAcrossRecreation;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.share;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.shownAgainWithOnly;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.start;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.started;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.stopStarted;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.TestScreens;
import at.evterel.hotelvienna.data.PointCardItem;
import at.evterel.hotelvienna.json.PointCardDetails;
import at.evterel.hotelvienna.json.PointCardSummary;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.pointscard.list.PointCardListFragment;
import at.evterel.hotelvienna.views.pointscard.pointcardcategories.PointCardsActivity;
import at.evterel.hotelvienna.views.pointscard.pointcardcategories.PointCardsView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The point cards section against the stand-in server: categories, stamps, collect by QR scan, map. */
@RunWith(RobolectricTestRunner.class)
public class PointCardsTest {

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the screens started through the helpers
        // do not outlive their test.
        stopStarted();
    }

    @Before
    public void settings() throws Exception {
        TestScreens.loadSettings();
    }

    private static List<String> titlesOfCategory(String categoryId) {
        // Titles are collected in cache order, so comparing the list with equals also checks the
        // row order.
        List<String> titles = new ArrayList<>();
        for (PointCardDetails card : CacheManager.getInstance().getPointCards())
            if (card.getCardVoucherCategoryId().equals(categoryId)) titles.add(card.getTitle());
        return titles;
    }

    @Test
    public void categoriesOpenTheirCardsWithStamps() {
        FragmentActivity host = start(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PointCardsFragment()).commitNow();
        // the list is inflated once the categories and point cards are loaded
        waitFor(() -> host.findViewById(R.id.view_swipe_refresh_recycler_view_list) != null);
        RecyclerView list = host.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Each category title carries its card count: two cards for food and drink, one for
        // shopping.
        assertEquals(List.of("Food & drink (2)", "Shopping (1)"), texts(list, R.id.category_list_item_title));

        click(list.getChildAt(0));
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The activity is started through start, so it is stopped after the test.
        PointCardsActivity cards = start(PointCardsActivity.class, opened);
        RecyclerView cardList = cards.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        assertEquals(titlesOfCategory("1"), texts(cardList, R.id.view_point_card_list_item_title));
        // The rows are checked against both the cache and fixed titles, so the test also pins the
        // server data it expects.
        assertEquals(List.of("Café Kaffeebohne", "Sausage stand on the corner"), texts(cardList, R.id.view_point_card_list_item_title));
        List<String> stamps = new ArrayList<>();
        for (PointCardDetails card : CacheManager.getInstance().getPointCards())
            if (card.getCardVoucherCategoryId().equals("1")) stamps.add(card.getPointsCollected() + " / " + card.getPointsToCollect());
        // Each stamp text is "collected / toCollect", for example "3 / 10", in the category's
        // cache order.
        assertEquals(stamps, texts(cardList, R.id.view_point_card_list_item_stamp_text));
        // a card of 5 stamps hides the second row of stamps
        assertEquals(View.GONE, cardList.getChildAt(1).findViewById(R.id.view_point_card_list_item_stamp_zone_2).getVisibility());

        // the first card, opened and closed again, reused for the open second card
        click(cardList.findViewHolderForAdapterPosition(0).itemView);
        // The second click closes the first card again, so its view has been opened and closed
        // before it is reused for position 1.
        click(cardList.findViewHolderForAdapterPosition(0).itemView);
        click(cardList.findViewHolderForAdapterPosition(1).itemView);
        View open = TestScreens.reused(cardList, 0, 1).findViewById(R.id.view_point_card_list_item_expanding_layout);
        assertEquals(View.VISIBLE, open.getVisibility());
        // As with visibility alone, a panel of zero height would pass; at least one description
        // line's height checks that it was measured open.
        assertTrue(open.getMeasuredHeight() >= ((TextView) open.findViewById(R.id.view_point_card_list_item_description)).getLineHeight());
    }

    /** The cards of the first category, as PointCardsView opens them. */
    private static PointCardsActivity firstCategory() {
        // Categories are loaded and waited for before the cards, so both cached lists are
        // non-empty when the activity reads them.
        CacheManager.getInstance().loadCardVoucherCategories(RuntimeEnvironment.getApplication());
        waitFor(() -> CacheManager.getInstance().getCardVoucherCategories() != null && CacheManager.getInstance().getCardVoucherCategories().size() > 0);
        CacheManager.getInstance().loadPointCards(RuntimeEnvironment.getApplication());
        waitFor(() -> CacheManager.getInstance().getPointCards() != null && CacheManager.getInstance().getPointCards().size() > 0);
        // Position 0 picks the first cached category, the same extra PointCardsView sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointCardsActivity.class).putExtra("position", 0);
        return start(PointCardsActivity.class, intent);
    }

    @Test
    public void scannedCodeAddsAStamp() {
        PointCardsActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        String before = texts(list, R.id.view_point_card_list_item_stamp_text).get(0);
        // The count before " / " is parsed, so "3 / 10" gives 3 and the wait below expects "4 /
        // 10".
        int collected = Integer.parseInt(before.split(" / ")[0]);

        // The code belongs to the café card, the first row of the first category; that card holds
        // 10 stamps.
        scan(activity, list.getChildAt(0).findViewById(R.id.view_point_card_list_item_scan), "HV-STAMP-CAFE-1");
        waitFor(() -> texts(list, R.id.view_point_card_list_item_stamp_text).get(0).equals((collected + 1) + " / 10"));
        assertEquals(activity.getString(R.string.string_redeem_point_card_success), ShadowToast.getTextOfLatestToast());
        // A stamp that does not fill the card shows only the success toast and no answer dialog.
        assertEquals(null, answer(activity));
    }

    @Test
    public void lastStampFillsTheCard() {
        PointCardsActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // Card 1 holds 5 stamps; the loop scans until it has 4, waiting after each scan for the
        // new text so the next scan starts from the updated count. Starting from 2 it scans twice;
        // from 4 or more it does not scan at all.
        for (int collected = Integer.parseInt(texts(list, R.id.view_point_card_list_item_stamp_text).get(1).split(" / ")[0]); collected < 4; collected++) {
            scan(activity, list.getChildAt(1).findViewById(R.id.view_point_card_list_item_scan), "HV-STAMP-WURST-2");
            String next = (collected + 1) + " / 5";
            waitFor(() -> texts(list, R.id.view_point_card_list_item_stamp_text).get(1).equals(next));
        }
        // The fifth stamp fills the card, which brings up the answer dialog instead of a plain
        // toast.
        scan(activity, list.getChildAt(1).findViewById(R.id.view_point_card_list_item_scan), "HV-STAMP-WURST-2");
        waitFor(() -> answer(activity) != null);
        assertTrue(showsText(answer(activity), activity.getString(R.string.string_redeem_congratulations_message)));
        // the stand-in redeemed the full card, which starts again
        waitFor(() -> texts(list, R.id.view_point_card_list_item_stamp_text).get(1).equals("0 / 5"));
    }

    @Test
    public void shareSendsTheCardsStamps() {
        PointCardsActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // Spaces are removed, so "3 / 10" becomes "3/10" as it appears in the shared text.
        String stamps = texts(list, R.id.view_point_card_list_item_stamp_text).get(0).replace(" ", "");
        Intent shared = share(activity, list.getChildAt(0).findViewById(R.id.view_point_card_list_item_share_button));
        assertEquals("Point card: Café Kaffeebohne", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I have collected " + stamps + " stamps at Café Kaffeebohne.", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invalidCodeShowsTheTextOfTheServersCode() {
        PointCardsActivity activity = firstCategory();
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);

        // The sausage stand's code is scanned on the café card, so the server's answer must be
        // shown as the QR code error text.
        scan(activity, list.getChildAt(0).findViewById(R.id.view_point_card_list_item_scan), "HV-STAMP-WURST-2");
        waitFor(() -> answer(activity) != null);
        assertTrue(showsText(answer(activity), activity.getString(R.string.string_error_qr_code)));
    }

    /** The map the list of the one category opens. */
    private static Intent mapOfTheOneCategory() {
        firstCategory();
        // The permission is granted so the map can use the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FrameLayout frame = frame();
        // The fragment is built on the frame's host activity, which therefore records the map
        // Intent.
        new PointCardListFragment((FragmentActivity) frame.getContext(), frame).openMap();
        return shadowOf((Activity) frame.getContext()).getNextStartedActivity();
    }

    @Test
    public void mapOfTheOneCategoryShowsItsCards() {
        PointCardsMapActivity map = start(PointCardsMapActivity.class, mapOfTheOneCategory());
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        // Markers are added asynchronously, so the list is polled until it fills.
        waitFor(() -> markers.size() > 0);
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) titles.add(marker.getTitle());
        assertEquals(titlesOfCategory(CacheManager.getInstance().getCardVoucherCategories().get(0).getId()), titles);
        // The first category holds two cards, and each gets a marker.
        assertEquals(2, titles.size());
    }

    @Test
    public void cardsOfOnePartnerCategory() {
        // categoryID "2" selects the partner category that holds only the bookshop card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointCardsWithCategoryIDActivity.class).putExtra("categoryID", "2");
        PointCardsWithCategoryIDActivity activity = start(PointCardsWithCategoryIDActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Seitenblick bookshop"), texts(list, R.id.view_point_card_list_item_title));
    }

    @Test
    public void cardsWithoutCoordinatesGetNoMarker() throws Exception {
        Intent opened = mapOfTheOneCategory();
        // The "items" extra is read as the serializable list of PointCardItem the map is built
        // from; the cast is unchecked.
        ArrayList<PointCardItem> items = (ArrayList<PointCardItem>) opened.getSerializableExtra("items");
        // An empty latitude leaves the first card without a place, so only the second card's
        // marker must remain.
        items.get(0).latitude = "";
        // The edited list is put back into the Intent so the started activity reads it.
        PointCardsMapActivity map = start(PointCardsMapActivity.class, opened.putExtra("items", items));
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        waitFor(() -> markers.size() > 0);
        assertEquals(1, markers.size());
        assertEquals(items.get(1).title, markers.get(0).getTitle());

        // all cached cards, one of them without a place
        List<PointCardDetails> cached = CacheManager.getInstance().getPointCards();
        // A card made from JSON with only a title has no coordinates; it is added to the cached
        // list itself.
        cached.add(new PointCardDetails(new JSONObject().put("title", "Market stall")));
        try {
            // showAll makes the map read every cached card instead of the Intent's items.
            PointCardsMapActivity all = start(PointCardsMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), PointCardsMapActivity.class).putExtra("showAll", true));
            List<Marker> allMarkers = ReflectionHelpers.getField(all, "markers");
            waitFor(() -> allMarkers.size() > 0);
            // Every cached card except the one without coordinates gets a marker.
            assertEquals(cached.size() - 1, allMarkers.size());
        } finally {
            // The added card is removed in finally, so the cached list is restored even when an
            // assertion fails.
            cached.remove(cached.size() - 1);
        }
    }

    @Test
    public void viewsClearedAndShownAgainListTheRebuiltRows() {
        firstCategory();
        FrameLayout frame = frame();
        FragmentActivity host = (FragmentActivity) frame.getContext();
        PointCardsView categories = new PointCardsView(host, frame);
        // With only category "2" kept, clearing the views and reloading must list just "Shopping
        // (1)".
        assertEquals(List.of("Shopping (1)"), shownAgainWithOnly("2", frame, categories::clearViews, () -> categories.reload(host, frame), R.id.category_list_item_title));

        // The category views are cleared before the card list takes over the same frame.
        categories.clearViews();
        PointCardListFragment cards = new PointCardListFragment(host, frame);
        // The card list removed and reattached with only category "2" must list the bookshop card
        // alone.
        assertEquals(List.of("Seitenblick bookshop"), shownAgainWithOnly("2", frame, cards::removeViews, () -> cards.reattach(host, frame), R.id.view_point_card_list_item_title));
    }

    @Test
    public void aScanAnsweredAfterTheScreenWasRecreatedStampsThePickedCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointCardsWithCategoryIDActivity.class).putExtra("categoryID", "2");
        // started returns the controller, which scanAcrossRecreation needs to recreate the screen.
        ActivityController<PointCardsWithCategoryIDActivity> screen = started(PointCardsWithCategoryIDActivity.class, intent);
        RecyclerView list = screen.get().findViewById(R.id.view_swipe_refresh_recycler_view_list);
        waitFor(() -> list.getAdapter() != null);
        int collected = Integer.parseInt(texts(list, R.id.view_point_card_list_item_stamp_text).get(0).split(" / ")[0]);
        // The scan's answer reaches the recreated screen; the returned activity is the new
        // instance, and card 0 there must get the stamp.
        PointCardsWithCategoryIDActivity again = scanAcrossRecreation(screen, list.getChildAt(0).findViewById(R.id.view_point_card_list_item_scan), "HV-STAMP-BOOK-3");
        RecyclerView cards = again.findViewById(R.id.view_swipe_refresh_recycler_view_list);
        // The bookshop card holds 6 stamps; the wait also covers the new list's adapter being set.
        waitFor(() -> cards.getAdapter() != null && texts(cards, R.id.view_point_card_list_item_stamp_text).get(0).equals((collected + 1) + " / 6"));
        assertEquals(again.getString(R.string.string_redeem_point_card_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadClosesTheLoadingDialog() {
        // The helper is given the cached category list and a fresh fragment to load it.
        failedLoadClosesTheLoadingDialog(CacheManager.getInstance().getCardVoucherCategories(), new PointCardsFragment());
    }

    @Test
    public void aSectionPickedAgainListsItsCategories() {
        pickedAgainListsItsRows(new PointCardsFragment());
    }

    @Test
    public void stampAnswerCodes() {
        PointCardErrorHandler handler = new PointCardErrorHandler(start(FragmentActivity.class, null));
        // The codes "0" and "100000" come back as the same string, "-60006" and "-60000" map to
        // the QR code and no-service texts, and "-60007" yields an empty string.
        assertEquals("0", handler.errorMessageFor("0"));
        assertEquals("100000", handler.errorMessageFor("100000"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_error_qr_code), handler.errorMessageFor("-60006"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_error_no_service), handler.errorMessageFor("-60000"));
        assertEquals("", handler.errorMessageFor("-60007"));
    }
}
