/*
 * Sets up the side menu around a SlidingMenuLayout. It covers a logo ImageView whose animated
 * InfinityDrawable toggles the menu, the menu and logo layouts found in the activity, the menu
 * item list and a splash progress bar. The constructor must call initImage before initViews,
 * because initViews attaches the click listener to logoImage. The slide listener drives the
 * drawable's progress and mirroring from the menu's position. loadMenuList builds the MenuView
 * once and adds its items to menuLayout again on every call.
 */
package at.evterel.hotelvienna.views.menu2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.util.ColorUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;
import app.ui.drawable.InfinityDrawable;
import app.core.ui.view.menu.SlidingMenuLayout;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.json.AppConfig;

public class SideMenuView {
    private Activity activity;
    private SlidingMenuLayout slidingMenu;
    /**
     * Created here but not added to any layout in this class; other code reads this public field
     * to place it.
     */
    public ImageView logoImage;
    public ProgressBar splashProgress;
    private LinearLayout logoZone;
    private LinearLayout menuLayout;

    private InfinityDrawable menuDrawable;

    public MenuView menuList = null;
    /**
     * Last end state the menu reached, passed on as the drawable's mirrored flag.
     */
    private boolean isOpen;

    public SideMenuView(Activity activity, SlidingMenuLayout slidingMenu) {
        this.activity = activity;
        this.slidingMenu = slidingMenu;
        initImage();
        initViews();
    }

    private void initImage() {
        logoImage = new ImageView(activity.getApplicationContext());
        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        menuDrawable = new InfinityDrawable(activity.getResources());
        menuDrawable.setColor(activity.getResources().getColor(R.color.LIGHT_GRAY));

        logoImage.setImageDrawable(menuDrawable);

        int color = ColorUtils.parseColorWithAlpha("#FFFFFF", "#4D");
        float radius = 0;
        logoImage.setBackgroundDrawable(DrawableUtils.createSelector(color, radius));
    }

    private void initViews() {
        logoZone = (LinearLayout) activity.findViewById(R.id.view_reside_menu_logo_zone);
        FontUtils.applyFont(activity.getApplicationContext(), logoZone, FontUtils.condensedFontPath);
        menuLayout = (LinearLayout) activity.findViewById(R.id.view_reside_menu_menu_layout);
        splashProgress = (ProgressBar) activity.findViewById(R.id.view_reside_menu_splash_progressbar);
        splashProgress.setVisibility(View.GONE);

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingMenu.isOpen()) {
                    slidingMenu.close();
                } else {
                    slidingMenu.open();
                }
            }
        });

        // Keeps the menu icon animation in step with the sliding menu.
        slidingMenu.setMenuSlideListener(new SlidingMenuLayout.MenuSlideListener() {
            @Override
            public void onSlide(View menuView, float progress) {
                // Mirroring flips only within 0.5% of either end and keeps its last state in
                // between. So closing from open keeps the mirrored icon until progress falls to
                // 0.005 or below.
                if (progress >= 0.995f) {
                    isOpen = true;
                    menuDrawable.setMirrored(isOpen);
                } else if (progress <= 0.005f) {
                    isOpen = false;
                    menuDrawable.setMirrored(isOpen);
                }
                menuDrawable.setProgress(progress);
            }

            @Override
            public void onClosed(View menuView) {
                isOpen = false;
                menuDrawable.setMirrored(isOpen);
                menuDrawable.setProgress(0f);
            }

            @Override
            public void onOpened(View menuView) {
                isOpen = true;
                menuDrawable.setMirrored(isOpen);
                menuDrawable.setProgress(1f);
            }
        });
    }

    public void closeMenu() {
        if (slidingMenu != null) {
            slidingMenu.close();
        }
    }

    /**
     * The listener and appConfig are used only on the first call; later calls reuse the existing
     * MenuView and only add its items again.
     */
    public MenuView loadMenuList(AppConfig appConfig, MenuView.OnSectionSelectedListener listener) {
        if (menuList == null) {
            menuList = new MenuView(activity.getApplicationContext(), this, appConfig);
            menuList.setListener(listener);
        }
        // The layout is cleared first, so repeated calls do not duplicate the items.
        menuLayout.removeAllViews();
        menuList.addMenuItems(menuLayout);
        return menuList;
    }

    public String getSelectedSection() {
        // Stays empty until loadMenuList has created the menu.
        String result = "";
        if (menuList != null) {
            result = menuList.getSelectedSection();
        }
        return result;
    }

    public void setProgress(int value) {
        if (splashProgress != null) {
            // The bar becomes visible only while its progress is 0 and hides only at exactly 100.
            // Example: 30 shows it and 100 hides it; a later 20 stays hidden, because the progress
            // was 100, not 0.
            if (splashProgress.getProgress() == 0) {
                splashProgress.setVisibility(View.VISIBLE);
            }
            splashProgress.setProgress(value);
            if (value == 100) {
                splashProgress.setVisibility(View.GONE);
            }
        }
    }
}
