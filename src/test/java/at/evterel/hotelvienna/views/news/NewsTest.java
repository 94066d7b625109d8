package at.evterel.hotelvienna.views.news;

import static at.evterel.hotelvienna.views.vouchers.VouchersTest.click;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.showsText;
import static at.evterel.hotelvienna.views.vouchers.VouchersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.DeviceUtils;

import at.evterel.atlibrary.view.webview.ATWebView;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.StandIn;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.LoadProperties;
import at.evterel.hotelvienna.views.WebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news list from the stand-in server, its refresh, the details pager and links to the web view. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** As MainActivity starts: the settings point the app at the stand-in server; the device has an id. */
    @Before
    public void settings() throws Exception {
        StandIn.start();
        LoadProperties.initProperties();
        AppConstants.language = DeviceUtils.getLocaleLanguage(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-10");
    }

    /** A section fragment hosted as SideMenuNavigator hosts it. */
    public static FragmentActivity host(Fragment section) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();
        return host;
    }

    /** Lays a list out on a tall screen, so that all its rows are children. */
    public static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static RecyclerView newsList(FragmentActivity host) {
        RecyclerView list = host.findViewById(R.id.view_news_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layOut(list);
        return list;
    }

    private static NewsDetailsActivity details(FragmentActivity host, int row) {
        click(newsList(host).getChildAt(row));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return details;
    }

    /** The hotel's staff add a news item on the stand-in server. */
    private static void addNews(String title) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getenv("APP_BU") + "admin/news").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("title=" + title.replace(' ', '+') + "&text=Now+open").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void theListShowsTheServersNewsARefreshBringsAnAddedItemAndATapOpensItsDetails() throws Exception {
        FragmentActivity host = host(new NewsListFragment());
        RecyclerView list = newsList(host);
        int count = list.getAdapter().getItemCount();
        assertTrue(showsText(list, "Advent market outside the hotel"));

        addNews("Rooftop bar opens");
        SwipeRefreshLayout refresh = host.findViewById(R.id.view_news_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        layOut(list);
        assertTrue(showsText(list.getChildAt(count), "Rooftop bar opens"));

        NewsDetailsActivity details = details(host, 1);
        ViewPager pager = details.findViewById(R.id.view_news_details_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("News 2 of " + (count + 1), ((TextView) details.findViewById(R.id.view_news_details_bottom_textview)).getText().toString());
        assertTrue(showsText(pager, "New sauna"));
    }

    @Test
    public void aLinkInTheTextOpensTheWebViewOnThatUrl() {
        NewsDetailsActivity details = details(host(new NewsListFragment()), 0);
        TextView text = details.findViewById(R.id.view_news_details_view_details_text);
        Spanned spanned = (Spanned) text.getText();
        // a tap reaches the link's first span, the app's own
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);

        Intent intent = shadowOf(details).getNextStartedActivity();
        String url = System.getenv("APP_BU") + "pages/advent.html";
        assertEquals(url, intent.getStringExtra("URL"));
        WebView web = Robolectric.buildActivity(WebView.class, intent).setup().get();
        assertEquals(url, shadowOf(((ATWebView) web.findViewById(R.id.web_view)).webView).getLastLoadedUrl());
    }
}
