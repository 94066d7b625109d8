/*
 * App-level toolbar activity: onCreate sets the subclass layout, then styles the inherited toolbar
 * with the app logo, name and green background, the subclass title as subtitle, a back button on
 * the left and a hidden POI icon on the right, then creates the booking button and sets a tiled
 * background. The booking button's shimmer starts in onResume and stops in onStop, and only while
 * the button is visible. Leaving by back press or the back icon finishes with a slide-out
 * animation.
 */
package at.evterel.hotelvienna.views;

import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.bookingbutton.BookingButton;

public abstract class ToolbarActivity extends app.activity.ToolbarActivity {

    /**
     * Added to the toolbar hidden; subclasses can make it visible through this protected field.
     */
    protected ImageView poiIcon = null;
    protected BookingButton bookingButton = null;


    private void setupToolbar() {
        // The status bar color can only be set from API 21; translucent status is cleared and
        // system bar backgrounds are enabled so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_green));
        }

        toolbar.withLogo(R.mipmap.logo_with_bg);
        toolbar.withTitle(getString(R.string.app_name));
        toolbar.withTitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.withBackgroundColor(ColorUtils.getColorResource(getApplicationContext(), R.color.app_green));
        toolbar.withSubtitle(getToolbarTitle());
        toolbar.withSubtitleColor(ColorUtils.parseColor("#FFFFFF"));
        toolbar.refresh();

        ImageView toolbarIcon = new ImageView(getApplicationContext());
        toolbarIcon.setScaleType(ScaleType.FIT_CENTER);
        toolbarIcon.setImageResource(R.mipmap.back_button);
        toolbar.addLeftTool(toolbarIcon);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        poiIcon = new ImageView(getApplicationContext());
        poiIcon.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColor("#CCD1D9"), 3));
        poiIcon.setScaleType(ScaleType.FIT_CENTER);
        poiIcon.setImageResource(R.mipmap.icon_all_pois_navbar);
        poiIcon.setPadding((int) DisplayUtils.dpToPx(getApplicationContext(), 5), 0, (int) DisplayUtils.dpToPx(getApplicationContext(), 5), 0);

        toolbar.addRightTool(poiIcon);
        poiIcon.setVisibility(View.GONE);

        // The 14 dp padding on all sides shrinks the back arrow inside its toolbar slot, while
        // poiIcon gets only 5 dp at the sides.
        int padding = (int) DisplayUtils.dpToPx(getApplicationContext(), 14);
        toolbarIcon.setPadding(padding, padding, padding, padding);


    }

    protected abstract String getToolbarTitle();

    protected abstract int getLayoutId();

    /**
     * Creates the button at most once; repeat calls keep the existing instance.
     */
    public void initBookingButton() {
        if(bookingButton == null) {
            bookingButton = new BookingButton(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and before subclasses look up views by id.
        setContentLayoutRes(getLayoutId());

        setupToolbar();
        initBookingButton();

        setBackgroundRes(R.drawable.view_repeat_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A hidden button's shimmer is neither started here nor stopped in onStop.
        if(bookingButton != null && bookingButton.visible) {
            this.bookingButton.startShimmer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(bookingButton != null && bookingButton.visible) {
            this.bookingButton.stopShimmer();
        }
    }
}
