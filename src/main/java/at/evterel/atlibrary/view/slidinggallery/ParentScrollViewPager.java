/*
 * A ViewPager that decides, gesture by gesture, whether an enclosing ScrollView or ListView may
 * take over touch events. A gesture listener compares scroll distances: mostly horizontal movement
 * stops the parents from intercepting, and mostly vertical movement lets them intercept again.
 * Parents are registered through the two setters, and any left null is skipped.
 */
package at.evterel.atlibrary.view.slidinggallery;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class ParentScrollViewPager extends ViewPager {
    private GestureDetector gestureDetector = new GestureDetector(new ScrollListener());
    private ScrollView parentScrollView;
    private ListView parentListView;

    public ParentScrollViewPager(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Equal distances, such as 5 and -5, count as horizontal, so the pager keeps the
            // gesture.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                setParentScrollable(false);
                return true;
            } else {
                setParentScrollable(true);
                return false;
            }
        }
    }

    private void setParentScrollable(boolean scrollable) {
        if (parentScrollView != null)
            parentScrollView.requestDisallowInterceptTouchEvent(!scrollable);
        if (parentListView != null) {
            parentListView.requestDisallowInterceptTouchEvent(!scrollable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector sees an event only when the pager's own
        // interception returns true.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public void setParentListView(ListView listView) {
        this.parentListView = listView;
    }

    public void setParentScrollView(ScrollView sv) {
        this.parentScrollView = sv;
    }
}
