/*
 * Reads one gallery from CacheManager's cached list, chosen by the currentGallery intent extra,
 * and turns its images JSON into an ordered list of path strings. It then pages through those
 * paths with one GalleryImageFragment per page. The fields currentPosition, imageCount and
 * imagePaths are shared state: the adapter reads the count and paths, while the page-change
 * listener and the slideshow both write the position. onCreate must parse the images and build
 * counterText before setupToolbar and setupViewPager run, because both read those fields. While
 * the activity is resumed, a single-thread scheduled executor advances one page every 7 seconds
 * and wraps from the last page back to the first.
 */
package at.evterel.hotelvienna.views.gallery;

import app.navigation.back.BackNavigator;
import app.util.AppLogger;
import app.util.ColorUtils;
import app.util.FontUtils;
import app.util.ImageLoader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.ToolbarActivity;
import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.Slide;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.utils.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen pager over the images of one cached gallery, with a counter subtitle, an
 * auto-advancing slideshow and intro tips.
 */
public class GalleryDetailsActivity extends ToolbarActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private BackNavigator backNavigator;

    /**
     * Counter subtitle text, built from the str_image and str_of strings, the 1-based position and
     * imageCount; it is rebuilt in onCreate and on each page selection.
     */
    String counterText = "";
    private int currentPosition = 0;
    /**
     * Non-null only between onResume and onPause; a null value tells onResume to start a fresh
     * executor.
     */
    private ScheduledExecutorService slideshowExecutor = null;
    /**
     * Set during the first onCreate so that the intro tip animations start once per instance.
     */
    private boolean animationPlayed = false;

    /**
     * Stays 0 if parsing fails or the JSON object has no keys, which gives the adapter zero pages.
     */
    private int imageCount = 0;
    private int galleryIndex = 0;
    /**
     * Stays null until parsing succeeds; GalleryPagerAdapter.getItem reads it.
     */
    private List<String> imagePaths = null;

    private TextView topTipView = null;
    private LinearLayout centerTipView = null;

    /**
     * Shows counterText as the first subtitle, so onCreate must compute it before calling this.
     */
    private void setupToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_green));
        }

        toolbar.withLogo(R.mipmap.logo_with_bg);
        toolbar.withTitle(getString(R.string.app_name));
        toolbar.withTitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.withBackgroundColor(ColorUtils.getColorResource(getApplicationContext(), R.color.app_green));

        toolbar.withSubtitle(counterText);
        toolbar.withSubtitleColor(ColorUtils.parseColor("#FFFFFF"));

        // The toolbar back icon uses the same BackNavigator as onBackPressed, but it does not
        // clear ImageLoader's memory first.
        ImageView backBtnView = new ImageView(getApplicationContext());
        backBtnView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backBtnView.setImageResource(R.mipmap.back_button);
        toolbar.addLeftTool(backBtnView);
        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backNavigator.navigateBack(GalleryDetailsActivity.this);
            }
        });
    }

    /**
     * Must run after imageCount and imagePaths are set, because the adapter reads them for page
     * count and content; currentPosition holds the intent's position extra here, so the pager
     * opens on that page.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_gallery_details_pager);

        // create view pager
        viewPager.setOffscreenPageLimit(1);
        // With an offscreen limit of 1, only the pages next to the current one stay alive;
        // FragmentStatePagerAdapter destroys fragments beyond that and keeps only their saved
        // state.
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setCurrentItem(currentPosition);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPosition in step with swipes lets the slideshow continue from the
                // page the user chose and lets onConfigurationChanged return to it.
                currentPosition = position;

                // Positions are 0-based, so selecting position 2 with 10 images shows 3 and 10 in
                // the counter.
                counterText = getString(R.string.str_image) + " " + (position + 1) + " " + getString(R.string.str_of) + " " + imageCount;
                toolbar.withSubtitle(counterText);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setup tip top notification
        topTipView = ((TextView) findViewById(R.id.view_gallery_details_tips_top));
        FontUtils.applyDefaultFont(getApplicationContext(), topTipView);

        // setup tip center notification
        centerTipView = (LinearLayout) findViewById(R.id.view_gallery_details_tips_center);
        FontUtils.applyDefaultFont(getApplicationContext(), centerTipView);
    }

    @Override
    public void onBackPressed() {
        ImageLoader.clearMemory(getApplicationContext());
        backNavigator.navigateBack(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;

        AppLogger.debug(GalleryDetailsActivity.class, "orientation:" + orientation);

        // Only portrait and landscape are handled, and any other value changes neither the toolbar
        // nor the tips; landscape hides the tips, but portrait does not show them again.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: // portrait
                setToolbarVisible(true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE: // landscape
                setToolbarVisible(false);
                hideTips();
                break;
        }

        // Normally the adapter from setupViewPager already exists, so notifyDataSetChanged makes
        // the pager read its count again; the null branch builds a new adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        // Smoothly scrolls back to the page stored in currentPosition after the layout change.
        viewPager.setCurrentItem(currentPosition, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayoutRes(R.layout.view_gallery_details);

        // attach back navigation
        backNavigator = new BackNavigator();
        backNavigator.attach(this, R.layout.view_gallery_details);

        // get position from intent
        Intent i = getIntent();
        // Both extras default to 0, so a missing index opens the first gallery at its first image.
        galleryIndex = i.getIntExtra("currentGallery", 0);
        currentPosition = i.getIntExtra("position", 0);

        // create images array
        Slide gallery = CacheManager.getInstance().getGalleries().get(galleryIndex);

        // create image array
        try {
            // The images string is a JSON object, and toJSONArray(names()) collects its values in
            // the order that names() returns the keys; that order becomes the page order.
            JSONObject images = new JSONObject(gallery.getImages());
            JSONArray imagesArray = images.toJSONArray(images.names());
            // For an object with no keys, names() is null and toJSONArray returns null, so
            // imageCount stays 0 and imagePaths stays null.
            if (imagesArray != null) {
                imageCount = imagesArray.length();
                imagePaths = new ArrayList<>();
                for (int j = 0; j < imageCount; j++)
                    imagePaths.add(imagesArray.getString(j));
            }
        } catch (Exception e) {
            // Parse errors are printed and not rethrown, so the activity goes on to build its
            // views.
            e.printStackTrace();
        }

        // For example, a position extra of 0 with 5 images puts 1 and 5 into the first subtitle.
        counterText = getString(R.string.str_image) + " " + (currentPosition + 1) + " " + getString(R.string.str_of) + " " + imageCount;

        // toolbar
        setupToolbar();

        // view pager
        setupViewPager();


        // animation
        if (!animationPlayed) {
            // The top tip drops in while the center tip fades in; when the drop animation ends,
            // both tips are hidden 3 seconds later.
            animationPlayed = true;
            startZoomInDownAnimation(topTipView);
            startFadeInAnimation(centerTipView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // handle slideshow
        if (slideshowExecutor == null) {
            // The first run comes 7 seconds after resume, and each later run comes 7 seconds after
            // the previous one finishes.
            slideshowExecutor = Executors.newSingleThreadScheduledExecutor();
            slideshowExecutor.scheduleWithFixedDelay(new SlideshowTask(), 7, 7, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop slideshow; onResume starts it again
        if (slideshowExecutor != null) {
            // shutdownNow cancels the pending run, so no page change is posted while the activity
            // is paused.
            slideshowExecutor.shutdownNow();
            slideshowExecutor = null;
        }
    }

    /**
     * Runs on the executor thread, so it only computes the next index there and posts the page
     * change to the UI thread; with 4 images, position 3 becomes (3 + 1) % 4 = 0, which wraps to
     * the first image.
     */
    private class SlideshowTask implements Runnable {
        @Override
        public void run() {
            currentPosition = (currentPosition + 1) % imageCount;

            if (currentPosition < imageCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the item fires onPageSelected, which also refreshes the counter
                        // subtitle.
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                });
            }
        }
    }

    /**
     * INVISIBLE keeps the tips' layout space, so the other views do not shift when the tips
     * disappear.
     */
    public void hideTips() {
        topTipView.setVisibility(View.INVISIBLE);
        centerTipView.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates alpha from 0 to 1 over one second with a decelerating curve.
     */
    public void startFadeInAnimation(View view) {
        AnimatorSet animSet = new AnimatorSet();
        Animator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f});
        animSet.playTogether(fadeAnim);

        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(1000).start();
    }

    public void startZoomInDownAnimation(View view) {
        AnimatorSet animSet = new AnimatorSet();
        // Values are pixel offsets: the first is minus the view's bottom coordinate at call time,
        // then the offsets shrink from 30 to 2 with alternating sign and end at 0, giving a
        // settling bounce over 2 seconds.
        Animator dropAnim = ObjectAnimator.ofFloat(view, "translationY", -view.getBottom(), 30, -30, 15, -15, 5, -5, 2, -2, 0);
        animSet.playTogether(dropAnim);

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                AppLogger.debug(getClass(), "startZoomInDownAnimation onAnimationEnd!!!!!!!");
                // hide after 3 sec
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The 3-second wait runs on a separate thread so the UI thread is not
                            // blocked; hideTips is then posted back to the UI thread, which owns
                            // the views.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                hideTips();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });

        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(2000).start();
    }


    /**
     * Page count and content come from the activity's imageCount and imagePaths, so those fields
     * must be filled before the adapter is attached.
     */
    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment built from its path; the fragment keeps the path in
            // its arguments, so the framework can recreate it after it has been destroyed.
            return GalleryImageFragment.newInstance(imagePaths.get(position));
        }
    }
}
