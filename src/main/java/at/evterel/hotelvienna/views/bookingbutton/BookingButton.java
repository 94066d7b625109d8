/*
 * Adds a full-width button, 50 dp tall, over the bottom of an activity's content frame as soon as
 * it is constructed, and opens the booking screen when it is tapped. The constructor stores the
 * activity and calls addToActivity, which inflates the layout, wires the click, sets up the
 * shimmer child and attaches the view. setVisible and the shimmer methods then act on the views
 * that call stored.
 */
package at.evterel.hotelvienna.views.bookingbutton;

import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.FontUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import at.evterel.hotelvienna.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import at.evterel.hotelvienna.views.booking.BookingActivity;

public class BookingButton
{
    /**
     * The host activity supplies the window, the content frame and the startActivityForResult
     * call, so the booking result comes back to this activity.
     */
    private Activity activity = null;
    public View bookingView = null;
    public ShimmerFrameLayout shimmerView = null;

    /**
     * Mirrors the last value passed to setVisible; it starts true because the view is added
     * visible.
     */
    public boolean visible = true;


    // *************************************   Methods   **********************************************************************
    // *************************************   Life cycle   *******************************************************************
    public BookingButton(Activity activity)
    {
        this.activity = activity;
        addToActivity();
    }

    public void addToActivity()
    {
        // The decor view is passed only so the inflated root gets layout params; attachToRoot is
        // false because the view is attached to the content frame below instead.
        bookingView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_booking_button, (FrameLayout) activity.getWindow().getDecorView(), false);
        FontUtils.applyFont(activity.getApplicationContext(), bookingView, FontUtils.condensedFontPath);

        bookingView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When DeviceUtils reports a double click, the tap is ignored and no second
                // booking screen is started.
                if (DeviceUtils.isDoubleClick())
                    return;

                Intent intent = new Intent(activity.getApplicationContext(), BookingActivity.class);
                // request code of the booking screen
                activity.startActivityForResult(intent, 3689);
                activity.overridePendingTransition(R.anim.slide_in_down, 0);
            }
        });

        shimmerView = (ShimmerFrameLayout)bookingView.findViewById(R.id.view_booking_shimmer);
        shimmerView.setDuration(5000);
        shimmerView.setBaseAlpha(0.6f);
        shimmerView.setRepeatCount(Animation.INFINITE);
        shimmerView.setTilt(-20.0f);

        // Margins are 16 dp at the sides, 6 dp above and 10 dp below; with BOTTOM gravity the
        // button floats over the lower edge of the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DisplayUtils.dpToPx(activity.getApplicationContext(), 50));
        params.setMargins((int)DisplayUtils.dpToPx(activity.getApplicationContext(), 16), (int)DisplayUtils.dpToPx(activity.getApplicationContext(), 6), (int)DisplayUtils.dpToPx(activity.getApplicationContext(), 16), (int)DisplayUtils.dpToPx(activity.getApplicationContext(), 10));
        params.gravity = Gravity.BOTTOM;

        // Each call adds a new view here and repoints bookingView and shimmerView at it.
        FrameLayout root = activity.findViewById(android.R.id.content);
        root.addView(bookingView, params);
    }


    public void setVisible(boolean visible)
    {
        this.visible = visible;
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        bookingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    public void startShimmer()
    {
        if (shimmerView != null)
            shimmerView.startShimmerAnimation();
    }


    public void stopShimmer()
    {
        if (shimmerView != null)
            shimmerView.stopShimmerAnimation();
    }
}
