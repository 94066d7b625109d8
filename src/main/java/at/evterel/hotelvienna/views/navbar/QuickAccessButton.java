/*
 * Adds one map shortcut icon to the right side of a toolbar; a tap on it asks whichever section
 * the side menu reports as selected to open its map. The button starts hidden, and callers show it
 * through setButtonVisible. The section fragments are read from the SideMenuNavigator at click
 * time, so fragments assigned after construction are still reached.
 */
package at.evterel.hotelvienna.views.navbar;

import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.ui.actionbar.ToolbarView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.views.menu2.SideMenuNavigator;
import at.evterel.hotelvienna.views.menu2.SideMenuView;
import at.evterel.hotelvienna.views.nearby.NearbyFragment;
import at.evterel.hotelvienna.views.parking.ParkingListFragment;
import at.evterel.hotelvienna.views.pointscard.PointCardsFragment;
import at.evterel.hotelvienna.views.recommendation.RecommendationFragment;
import at.evterel.hotelvienna.views.vouchers.VouchersFragment;

public class QuickAccessButton {

    protected Context context;
    protected ToolbarView toolbar;
    protected SideMenuView menuSource;
    protected SideMenuNavigator sections;

    protected ImageView button;

    public QuickAccessButton(Context context, ToolbarView toolbar, SideMenuView menuSource, SideMenuNavigator sections) {
        this.button = null;
        this.context = context;
        this.toolbar = toolbar;
        this.menuSource = menuSource;
        this.sections = sections;

        // If any argument is null, no button is created and button stays null.
        if (context != null && toolbar != null && menuSource != null && sections != null) {
            createButton();
        }
    }

    protected void createButton() {
        // create icon
        button = new ImageView(context);
        button.setBackgroundDrawable(DrawableUtils.createSelector(ColorUtils.parseColor("#CCD1D9"), 3));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(R.mipmap.icon_all_pois_navbar);
        // The 5 dp horizontal padding is converted to pixels for the current display and keeps the
        // icon apart from neighboring toolbar tools.
        button.setPadding((int) DisplayUtils.dpToPx(context, 5), 0, (int) DisplayUtils.dpToPx(context, 5), 0);

        // add icon to toolbar
        toolbar.addRightTool(button);

        // deactivate
        button.setVisibility(View.GONE);

        // add listener for each section
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dispatch to the active section
                switch (menuSource.getSelectedSection()) {
                    // Sections are matched by their string key; a tap does nothing when the
                    // selected section is not listed here or when its fragment is still null.
                    case "vouchers":
                        VouchersFragment vouchersFragment = sections.vouchersFragment;
                        if (vouchersFragment != null) {
                            vouchersFragment.openMap();
                        }
                        break;
                    case "point_cards":
                        PointCardsFragment pointCardsFragment = sections.pointCardsFragment;
                        if (pointCardsFragment != null) {
                            pointCardsFragment.openMap();
                        }
                        break;
                    case "parking":
                        ParkingListFragment parkingListFragment = sections.parkingFragment;
                        if (parkingListFragment != null) {
                            // The parking section opens its map through openFullMap instead of
                            // openMap.
                            parkingListFragment.openFullMap();
                        }
                        break;
                    case "pois":
                        NearbyFragment fragment = sections.nearbyFragment;
                        if (fragment != null) {
                            fragment.openMap();
                        }
                        break;
                    case "hotel_recommendations":
                        RecommendationFragment recommendationFragment = sections.recommendationsFragment;
                        if (recommendationFragment != null) {
                            recommendationFragment.openMap();
                        }
                        break;
                }
            }
        });
    }

    /**
     * GONE, unlike INVISIBLE, frees the button's space in the toolbar while it is hidden.
     */
    public void setButtonVisible(boolean visible) {
        if (visible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }


}
