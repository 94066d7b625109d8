/*
 * Stacks a ParentScrollViewPager over the given views with a bottom row of indicator ImageViews,
 * one per page. showIndicator gives the selected page displayIcon and every other page hideIcon.
 * Icons are applied only when indicators are shown, so setIndicatorIcons must come before
 * setImageViews to affect the first display. The row background is remembered, so
 * setNavLayoutBackground works before or after. Each setImageViews call discards the previous
 * pager and row.
 */
package at.evterel.atlibrary.view.slidinggallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Swipes through the given image views, with a row of indicators at the bottom that marks the
 * page shown. setImageViews builds the pager and row anew, so removeAllViews may come before it.
 */
public class ATSlidingGallery extends FrameLayout {

    /**
     * These are drawable resource ids, 0 until set.
     */
    private int displayIcon;
    private int hideIcon;
    private int navBackground;
    /**
     * Null until the first setImageViews call.
     */
    private LinearLayout navLayout;

    public ATSlidingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorIcons(int displayIcon, int hideIcon) {
        this.displayIcon = displayIcon;
        this.hideIcon = hideIcon;
    }

    public void setNavLayoutBackground(int resId) {
        navBackground = resId;
        if (navLayout != null) {
            navLayout.setBackgroundResource(resId);
        }
    }

    public void setImageViews(final List<ImageView> views) {
        // Removes the old pager and row, along with any other children.
        removeAllViews();
        ParentScrollViewPager pager = new ParentScrollViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The list is read on each call, so its size must not change without the adapter
                // being told.
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page object is the view itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = views.get(position);
                // the same views may still sit in another gallery
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Views are added and removed as the pager moves its window of loaded pages.
                // destroyItem only detaches a view; the list keeps it, so the same view can be
                // added again later.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // The pager is added before the row so that the row draws on top.
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        navLayout = new LinearLayout(getContext());
        navLayout.setGravity(Gravity.CENTER);
        // 0 means no background was set.
        if (navBackground != 0) {
            navLayout.setBackgroundResource(navBackground);
        }
        for (int i = 0; i < views.size(); i++) {
            // Indicators have no image until showIndicator runs.
            navLayout.addView(new ImageView(getContext()));
        }
        addView(navLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Marks the first page right away, because the listener below only reacts to later
        // selections. With an empty list, the row is empty and nothing is marked.
        showIndicator(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    private void showIndicator(int position) {
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            ((ImageView) navLayout.getChildAt(i)).setImageResource(i == position ? displayIcon : hideIcon);
        }
    }
}
