package at.evterel.hotelvienna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.dialog.LoadingDialogFragment;
import app.util.DeviceUtils;

import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.LoadProperties;

import com.bumptech.glide.Glide;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps the screen tests share: the settings MainActivity loads, a section fragment hosted as
 * SideMenuNavigator hosts it, waiting for the stand-in server's answer, and a user's tap.
 */
public class TestScreens {

    /** Starts the backend stand-in and loads the settings that point the app at it, as MainActivity does. */
    public static void loadSettings() throws Exception {
        StandIn.start();
        LoadProperties.initProperties();
        AppConstants.language = DeviceUtils.getLocaleLanguage(RuntimeEnvironment.getApplication());
        // a device has an id: the server keeps what it changes per device
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-11");
        forgetWhatEarlierTestsLeftUnfinished();
    }

    /**
     * Each test is a fresh app, but Glide and EventBus stay, while the main looper drops what an
     * earlier test left on it. An image load left unfinished waits for an answer so dropped, and a
     * load of the same image would join it and never end; EventBus, whose main-thread delivery was
     * dropped, would wait for it before it delivers any other. Both are forgotten.
     */
    public static void forgetWhatEarlierTestsLeftUnfinished() {
        ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "engine"), "jobs")).clear();
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        synchronized (poster) {
            Object queue = ReflectionHelpers.getField(poster, "queue");
            while (ReflectionHelpers.callInstanceMethod(queue, "poll") != null) {
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
    }

    public static FragmentActivity host(Fragment section) {
        return hosted(section).get();
    }

    /** The section's host, whose life cycle the test can step through. */
    public static ActivityController<FragmentActivity> hosted(Fragment section) {
        // a fresh app: no click yet (Robolectric restarts its clock for each test, this field stays)
        ReflectionHelpers.setStaticField(DeviceUtils.class, "lastClickTime", 0L);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();
        return host;
    }

    /** The hotel's staff add an item to one of the stand-in server's lists (admin/<list>, form fields). */
    public static void addAtStandIn(String list, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getenv("APP_BU") + "admin/" + list).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /** Pulls the list down: the spinner shows and the refresh listener the screen gave it runs. */
    public static void pullToRefresh(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    /** Hears what the event bus hands out on the main thread. */
    public static class Answers {
        final List<Class<?>> heard = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAnswer(Object answer) {
            heard.add(answer.getClass());
        }
    }

    /** The user leaves the app at once, while the screen loads, and returns once the answer has been handed out. */
    public static void leaveWhileLoading(ActivityController<?> host, Class<?> answer) {
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // queued behind what the screen posted as it opened
        new Handler(Looper.getMainLooper()).post(() -> host.pause().stop());
        waitFor(() -> answers.heard.contains(answer));
        EventBus.getDefault().unregister(answers);
        host.restart().resume();
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long timeout = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < timeout);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the list with this id is shown with more than one row. */
    public static ListView waitForRows(FragmentActivity host, int id) {
        waitFor(() -> host.findViewById(id) instanceof ListView && ((ListView) host.findViewById(id)).getAdapter() != null && ((ListView) host.findViewById(id)).getAdapter().getCount() > 1);
        return host.findViewById(id);
    }

    /** Waits until the PDF view shows a page and its load listener has closed the loading dialog. */
    public static void waitForPdf(FragmentActivity screen) {
        PDFView view = screen.findViewById(R.id.view_meals_pdf_pdf_view);
        waitFor(() -> view.getDrawable() != null && screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialogFragment));
    }

    /** The app's copy of a PDF, named after the URL's last segment; removed, so that it is downloaded. */
    public static File removedCopy(String url) {
        File stored = RuntimeEnvironment.getApplication().getFileStreamPath(url.substring(url.lastIndexOf('/') + 1));
        stored.delete();
        return stored;
    }

    /** Runs the steps while the cached list holds only the entries kept, then restores it. */
    public static <T> void withOnly(List<T> cached, Predicate<T> keep, Runnable steps) {
        List<T> all = new ArrayList<>(cached);
        cached.removeIf(keep.negate());
        try {
            steps.run();
        } finally {
            cached.clear();
            cached.addAll(all);
        }
    }

    /** A section's container: a frame within a layout, as a section's view is. */
    public static FrameLayout container(FragmentActivity host) {
        FrameLayout frame = new FrameLayout(host);
        new FrameLayout(host).addView(frame);
        return frame;
    }

    /**
     * Shows the section while its cached list is empty and the server refuses the app's service
     * id: the error's text shows and the loading dialog closes.
     */
    public static <T> void failedLoadClosesTheLoadingDialog(List<T> cached, Fragment section) {
        String service = AppConstants.AS;
        AppConstants.AS = "unknown-service";
        try {
            withOnly(cached, entry -> false, () -> {
                ActivityController<FragmentActivity> screen = hosted(section);
                FragmentActivity host = screen.get();
                waitFor(() -> ShadowToast.getLatestToast() != null);
                assertTrue(showsText(ShadowToast.getLatestToast().getView(), host.getString(R.string.str_error_unknown)));
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(host.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoadingDialogFragment));
                // stopped, so that the section leaves the event bus
                screen.pause().stop().destroy();
            });
        } finally {
            AppConstants.AS = service;
        }
    }

    /** A tap after DeviceUtils' double-click window. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a tall screen, so that all its rows are children. */
    public static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Binds the holder that shows one position to another, as the list does with a holder it
     * reuses after a scroll, and measures its row at the list's width.
     */
    @SuppressWarnings("unchecked")
    public static View reused(RecyclerView list, int from, int to) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(holder, to);
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return holder.itemView;
    }

    public static boolean showsText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
