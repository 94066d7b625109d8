/*
 * Exercises InfoFragment's seven-row list and what each row starts: the imprint and terms screens,
 * the tips pager, a share chooser and a store link. openInfo runs before every test, hosts the
 * fragment and waits for its adapter. open then taps a row, checks which activity the recorded
 * intent names and builds that screen. The tests rely on a fixed row order: 0 imprint, 1 terms, 2
 * tips, 5 share, 6 rate.
 */
package at.evterel.hotelvienna.views.info;

import static at.evterel.hotelvienna.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.model.TipList;
import at.evterel.hotelvienna.utils.cache.CacheManager;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The info list from the stand-in server: imprint, terms, tips and tricks, share and rate. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * openInfo sets this and list anew before each test.
     */
    private FragmentActivity host;
    private ListView list;

    @Before
    public void openInfo() throws Exception {
        loadSettings();
        host = host(new InfoFragment());
        list = host.findViewById(R.id.view_info_listview);
        waitFor(() -> list.getAdapter() != null);
    }

    /** Taps a row after DeviceUtils' double-click window. */
    private void tapRow(int row) {
        // Moves the main looper's clock forward 700 ms first, so two taps in one test, such as
        // rows 5 and 6, fall in separate windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The view is null, so only the position and id reach the list's item click listener.
        list.performItemClick(null, row, row);
        // Runs the work the click posted, so the started intent is recorded before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(int row, Class<T> screen) {
        tapRow(row);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so its text views are filled
        // when the caller reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theImprintAndTheTermsShowTheServersTexts() {
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(text(open(0, ImprintActivity.class), R.id.view_imprint_text).contains("Company register FN 000000a"));
        assertTrue(text(open(1, AgbsActivity.class), R.id.view_agbs_text_view).contains("Free cancellation up to 24 hours"));
    }

    @Test
    public void theListIsBuiltWhenTheUserReturnsFromLeavingItWhileItLoaded() {
        // The predicate keeps no tips, so the fragment starts without cached tips and must load
        // them.
        withOnly(CacheManager.getInstance().getTipsAndTricks(), tip -> false, () -> {
            ActivityController<FragmentActivity> controller = hosted(new InfoFragment());
            // the tips arrive while the app is in the background
            leaveWhileLoading(controller, TipList.class);
            ListView info = controller.get().findViewById(R.id.view_info_listview);
            // Once the activity comes back, the list must be built with all seven rows.
            waitFor(() -> info.getAdapter() != null && info.getAdapter().getCount() == 7);
        });
    }

    @Test
    public void tipsAndTricksPageThroughTheServersTips() {
        TipsTricksActivity tips = open(2, TipsTricksActivity.class);
        ViewPager pager = tips.findViewById(R.id.view_tip_trick_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tips and tricks 1 of 3", text(tips, R.id.view_tip_trick_bottom_textview));
        // The page change reaches the bottom text only after the main looper runs, so the label is
        // read after idle.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tips and tricks 2 of 3", text(tips, R.id.view_tip_trick_bottom_textview));
        assertTrue(showsText(pager, "Public transport"));
    }

    @Test
    public void shareSendsTheHotelPictureAndRateOpensTheStore() {
        // a FileProvider keeps the roots of the first test's files folder; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        tapRow(5);
        // The share intent is started from posted work, so the test waits until an intent shows up
        // before taking it.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the actual ACTION_SEND intent is wrapped inside it
        // under EXTRA_INTENT.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is passed as a content URI, as a FileProvider issues them, not as a file
        // path.
        assertEquals("content", image.getScheme());
        assertEquals(host.getString(R.string.strRecommendAppText), send.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(6);
        Intent rate = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens a market: URI with ACTION_VIEW.
        assertEquals("market", rate.getData().getScheme());
    }
}
