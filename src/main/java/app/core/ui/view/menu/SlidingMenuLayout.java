/*
 * Lays the second child over the first and slides it right to reveal the first. All state is one
 * progress value in [0,1], where 0 is closed and 1 is open. setProgress turns progress into the
 * content's translation (progress times 75% of the width) and, in style 1, its scale (down to
 * 0.8). open and close animate progress over 250 ms through slideTo. The touch handlers either
 * take a tap on the shifted content to close, or drag progress directly and settle to the nearer
 * end on release.
 */
package app.core.ui.view.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: child 0 is the menu, child 1 the content, which slides aside to the
 * right to show the menu, by a tap on a toggle (open, close) or by a horizontal swipe when the
 * menu is slidable. In reside style (1) the content also shrinks while it slides.
 */
public class SlidingMenuLayout extends FrameLayout {

    /**
     * onSlide receives every progress change, from drags and from animations. onOpened and
     * onClosed fire only on the last frame of a slideTo animation.
     */
    public interface MenuSlideListener {
        void onSlide(View menuView, float progress);

        void onOpened(View menuView);

        void onClosed(View menuView);
    }

    private MenuSlideListener listener;
    private boolean slidable = true;
    /**
     * Style 1 adds the shrinking; any other value only slides.
     */
    private int style;
    /**
     * Any value above 0, even a partly open menu, counts as open in isOpen.
     */
    private float progress;
    /**
     * downX is the x of the gesture's down event, used for the slop test. lastX is the x of the
     * previous event, used for drag deltas.
     */
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * At most one animation runs, because slideTo cancels the old one before starting a new one.
     */
    private ValueAnimator animator;
    private final int touchSlop;

    public SlidingMenuLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setResideMenuStyle(int style) {
        this.style = style;
    }

    public void setMenuSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    public void setMenuSlideListener(MenuSlideListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return progress > 0f;
    }

    /**
     * There is only one level, so "root" simply means closed.
     */
    public boolean isAtRoot() {
        return !isOpen();
    }

    public void open() {
        slideTo(1f);
    }

    public void close() {
        slideTo(0f);
    }

    public void goBack() {
        close();
    }

    public void resetToRoot() {
        close();
    }

    /**
     * For example, 400 px of width gives a 300 px range. The range is 0 before layout, which makes
     * onTouchEvent skip drags.
     */
    private float range() {
        return getWidth() * 0.75f;
    }

    private void setProgress(float value) {
        // Clamping stops a drag at either end. For example, progress 0.5 in style 1 with a 400 px
        // width gives a 150 px shift and scale 0.9.
        progress = Math.max(0f, Math.min(1f, value));
        View content = getChildAt(1);
        if (content != null) {
            content.setTranslationX(progress * range());
            float scale = style == 1 ? 1f - 0.2f * progress : 1f;
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
        if (listener != null) {
            listener.onSlide(getChildAt(0), progress);
        }
    }

    private void slideTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Each animation starts from the current progress, so an interrupted slide continues from
        // where it was. The duration is 250 ms whatever the distance.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
                // The animated fraction reaches 1 only on the last frame, and target tells which
                // end was reached.
                if (animation.getAnimatedFraction() >= 1f && listener != null) {
                    if (target == 1f) {
                        listener.onOpened(getChildAt(0));
                    } else {
                        listener.onClosed(getChildAt(0));
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Takes over a horizontal drag when slidable, and any touch on the content while the menu is
     * open (it closes the menu).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                // When the menu is open, a down event to the right of the content's left edge
                // (progress times range) is taken so the touch closes the menu. For example, fully
                // open at 400 px wide, the edge is at 300: x=320 is taken, and x=100 goes to the
                // menu.
                return isOpen() && ev.getX() > progress * range();
            case MotionEvent.ACTION_MOVE:
                // A move past touchSlop in either direction steals the gesture from the children,
                // but only while slidable.
                dragging = slidable && Math.abs(ev.getX() - downX) > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the rest of the gesture coming here. When the menu
                // is closed and not slidable, the touch falls through.
                return isOpen() || slidable;
            case MotionEvent.ACTION_MOVE:
                if (slidable && range() > 0) {
                    // dragging may already be set by the intercept; otherwise it is set once the
                    // slop is passed.
                    dragging = dragging || Math.abs(ev.getX() - downX) > touchSlop;
                    if (dragging) {
                        // The delta is scaled by the range. For example, 30 px to the right over a
                        // 300 px range adds 0.1.
                        setProgress(progress + (ev.getX() - lastX) / range());
                    }
                }
                // lastX is updated even when not dragging, so the first drag step measures only
                // from the previous event.
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A drag released past halfway opens the menu, otherwise it closes. A release
                    // with no drag on an open menu closes it.
                    slideTo(progress > 0.5f ? 1f : 0f);
                } else if (isOpen()) {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
