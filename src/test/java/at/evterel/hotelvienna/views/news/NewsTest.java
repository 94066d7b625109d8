/*
 * Robolectric tests of NewsListFragment and the screens it opens. newsList waits until the
 * RecyclerView's adapter has rows and lays it out; details taps a row, checks the recorded Intent
 * and starts NewsDetailsActivity with the main looper idled. The tests cover a pull to refresh
 * after an item is added at the server, the pager's position and its "News n of m" label, a load
 * delivered while the screen is away, a link span opening WebView, and an error NewsList posted on
 * the EventBus from another thread. The @Before loads the settings for every test.
 */
package at.evterel.hotelvienna.views.news;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import at.evterel.atlibrary.view.webview.ATWebView;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model.NewsList;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news list from the stand-in server, its refresh, the details pager and links to the web view. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void settings() throws Exception {
        loadSettings();
    }

    private static RecyclerView newsList(FragmentActivity host) {
        RecyclerView list = host.findViewById(R.id.view_news_list_view);
        // The list is filled asynchronously, so this polls until the adapter exists and has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layOut(list);
        return list;
    }

    private static NewsDetailsActivity details(FragmentActivity host, int row) {
        // row is a child index, so it counts only rows that are laid out.
        tap(newsList(host).getChildAt(row));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        // Idling runs the work posted to the main thread, so the pager and its label are set
        // before the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void theListShowsTheServersNewsARefreshBringsAnAddedItemAndATapOpensItsDetails() throws Exception {
        ActivityController<FragmentActivity> controller = hosted(new NewsListFragment());
        FragmentActivity host = controller.get();
        RecyclerView list = newsList(host);
        // The count is taken before the refresh, so count + 1 below checks that exactly one item
        // was added.
        int count = list.getAdapter().getItemCount();
        assertTrue(showsText(list, "Advent market outside the hotel"));
        // a screen opened from the list covers it and closes again
        controller.pause().stop().restart().resume();

        // The item is added at the server after the first load, so only the refresh can bring it
        // in.
        addAtStandIn("news", "title=Rooftop+bar+opens&text=Now+open");
        SwipeRefreshLayout refresh = host.findViewById(R.id.view_news_swipe_refresh_layout);
        pullToRefresh(refresh);
        // Both conditions are polled, so the spinner must have stopped after the list grew.
        waitFor(() -> list.getAdapter().getItemCount() == count + 1 && !refresh.isRefreshing());
        layOut(list);
        // The added item lands at the end: with three items before, it is child 3 after the new
        // layout.
        assertTrue(showsText(list.getChildAt(count), "Rooftop bar opens"));

        NewsDetailsActivity details = details(host, 1);
        ViewPager pager = details.findViewById(R.id.view_news_details_pager);
        // Tapping row 1 opens the pager at index 1, while the label is 1-based: with three items
        // before the refresh it reads "News 2 of 4".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("News 2 of " + (count + 1), ((TextView) details.findViewById(R.id.view_news_details_bottom_textview)).getText().toString());
        assertTrue(showsText(pager, "New sauna"));

        // the first row, with its image, reused for the news without one
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.news_list_item_image)).getDrawable() != null);
        // The wait lets the first row's image arrive first, so a null drawable after reuse means
        // the binding cleared it.
        assertNull(((ImageView) reused(list, 0, count).findViewById(R.id.news_list_item_image)).getDrawable());
    }

    @Test
    public void theNewsAreShownWhenTheUserReturnsFromLeavingThemWhileTheyLoaded() {
        // Emptying the cached news forces the fragment to load them.
        withOnly(CacheManager.getInstance().getNews(), item -> false, () -> {
            ActivityController<FragmentActivity> controller = hosted(new NewsListFragment());
            // the news arrive while the app is in the background
            leaveWhileLoading(controller, NewsList.class);
            SwipeRefreshLayout refresh = controller.get().findViewById(R.id.view_news_swipe_refresh_layout);
            // Waiting for the spinner to stop ensures the load has been handled before the rows
            // are counted.
            waitFor(() -> !refresh.isRefreshing());
            assertTrue(newsList(controller.get()).getAdapter().getItemCount() > 0);
        });
    }

    @Test
    public void aLinkInTheTextOpensTheWebViewOnThatUrl() {
        NewsDetailsActivity details = details(host(new NewsListFragment()), 0);
        TextView text = details.findViewById(R.id.view_news_details_view_details_text);
        // The cast assumes the details text is set as a Spanned.
        Spanned spanned = (Spanned) text.getText();
        // a tap reaches the link's first span, the app's own
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);

        // The span's onClick starts the web screen; its "URL" extra must be the base URL from the
        // APP_BU environment variable joined with the page path.
        Intent intent = shadowOf(details).getNextStartedActivity();
        String url = System.getenv("APP_BU") + "pages/advent.html";
        assertEquals(url, intent.getStringExtra("URL"));
        WebView web = Robolectric.buildActivity(WebView.class, intent).setup().get();
        // The shadow of the inner WebView reports the last URL it loaded.
        assertEquals(url, shadowOf(((ATWebView) web.findViewById(R.id.web_view)).webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadShowsItsErrorMessageAndStopsTheSpinner() {
        FragmentActivity host = host(new NewsListFragment());
        newsList(host);
        SwipeRefreshLayout refresh = host.findViewById(R.id.view_news_swipe_refresh_layout);
        // pulled: the spinner turns
        refresh.setRefreshing(true);
        // as a cache posts it, from its own thread
        new Thread(() -> EventBus.getDefault().post(new NewsList("ERROR_SERVER", null))).start();
        // The toast appears only once the event is handled on the main thread, so this polls for
        // it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), host.getString(R.string.str_server_error)));
        // The same error event must also stop the spinner that was turned on by hand above.
        assertTrue(!refresh.isRefreshing());
    }
}
