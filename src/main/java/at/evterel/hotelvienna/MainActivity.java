/*
 * Main screen that sets up a toolbar, a sliding side menu and a content frame, then drives a
 * staged data load through EventBus events. onStart asks CacheManager for the hotel config while
 * the cached one is missing or empty. The SettingsEntry handler calls loadHotelContent, the
 * CategoryList handler calls loadRoomContent, and the RoomList handler calls loadHotelDetails.
 * ItemList or HotelRoomList end the chain by hiding the loading dialog and selecting the first
 * menu section. Each stage raises the menu's progress value (30, 60, 90, 100), and any code other
 * than "0" shows a localized error toast instead. Menu selections go through updateMenu, which
 * keeps the navigator, subtitle, menu slidability and quick-access button in step.
 */
package at.evterel.hotelvienna;

import app.widget.ToastHelper;
import app.activity.MenuActivity;
import app.ui.dialog.AlertDialogFragment;
import app.core.ui.view.menu.SlidingMenuLayout;
import app.ui.actionbar.ToolbarView;
import app.util.AppLogger;
import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.DisplayUtils;
import app.util.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import at.evterel.atlibrary.blur.BlurUtils;
import at.evterel.hotelvienna.model.CategoryList;
import at.evterel.hotelvienna.model.ItemList;
import at.evterel.hotelvienna.model.SettingsEntry;
import at.evterel.hotelvienna.model.RoomList;
import at.evterel.hotelvienna.model.HotelRoomList;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadProperties;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.bookingbutton.BookingButton;
import at.evterel.hotelvienna.views.menu2.MenuView;
import at.evterel.hotelvienna.views.menu2.SideMenuNavigator;
import at.evterel.hotelvienna.views.menu2.SideMenuView;
import at.evterel.hotelvienna.views.navbar.QuickAccessButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends MenuActivity implements MenuView.OnSectionSelectedListener {


    /**
     * Application context stored in onCreate; the event handlers use it for CacheManager loads and
     * error toasts, so they rely on onCreate having run first.
     */
    private Context appContext = null;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
     * the first press at the root always show the toast, since the current time minus 0 is far
     * above 2000.
     */
    private long lastBackPressTime = 0;


    /**
     * The layout is set before the toolbar and menu are styled, and screen width and language go
     * into the shared AppConstants before any loading starts. The loading dialog shown here stays
     * up until a successful ItemList or HotelRoomList event dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.activity_main);
        appContext = getApplicationContext();
        AppConstants.screenWidth = DisplayUtils.getScreenWidth(appContext);
        AppConstants.language = DeviceUtils.getLocaleLanguage(appContext);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        LoadProperties.initProperties();

        styleActionBar();

        setupSideMenu();

        // Runs after setupSideMenu because the QuickAccessButton built here takes menuView, which
        // would still be null the other way round.
        setupContentFrame();
    }

    /**
     * The dialog appears only when both values are non-null, non-empty and not the literal text
     * "null"; for example, a notice with the URL "null" shows nothing. OK opens the URL with
     * ACTION_VIEW and a slide-in transition, and Cancel only dismisses the dialog.
     */
    private void showNoticeDialog(String notice, String notice_url) {
        if ((notice != null) && (notice_url != null) && !notice.equals("") && !notice.equals("null") && !notice_url.equals("") && !notice_url.equals("null"))
        {
            AlertDialogFragment dialog = DialogUtils.createDialog(R.mipmap.logo_with_bg, getString(R.string.str_notices), notice, false, true);
            dialog.setPositiveButton(getString(R.string.str_ok), new AlertDialogFragment.PositiveClickListener() {
                @Override
                public void onPositiveClick(DialogFragment dialog) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice_url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            });

            dialog.setNegativeButton(getString(R.string.str_cancel), new AlertDialogFragment.NegativeClickListener() {
                @Override
                public void onNegativeClick(DialogFragment fragment) {
                    dialog.dismiss();
                }
            });

            DialogUtils.showDialogSafely(MainActivity.this, dialog, "startupDialog");
        }
    }

    private void styleActionBar() {
        // On API 21 and above, setStatusBarColor only takes effect when the window is not
        // translucent and draws its own system bar backgrounds, hence the two flag changes before
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.app_green));
        }

        // The toolbar comes from MenuActivity; its "news" subtitle is a placeholder that
        // updateMenu replaces with the section title.
        final ToolbarView mainToolbar = toolbar;
        mainToolbar.withLogo(R.mipmap.logo_with_bg);
        mainToolbar.withTitle(getString(R.string.app_name));
        mainToolbar.withTitleColor(ColorUtils.parseColor("#FFFFFF"));
        mainToolbar.withBackgroundColor(ColorUtils.getColorResource(getApplicationContext(), R.color.app_green));
        mainToolbar.withSubtitle(getString(R.string.str_news));
        mainToolbar.withSubtitleColor(ColorUtils.parseColor("#FFFFFF"));
    }

    /**
     * The drawer layout from MenuActivity. The views and helpers below are built once and reused,
     * and the null checks make the setup methods safe to call again.
     */
    private SlidingMenuLayout resideMenu;
    private SideMenuView menuView = null;
    private FrameLayout contentFrame = null;
    private SideMenuNavigator menuPresenter = null;
    private QuickAccessButton quickAccessButton = null;
    private BookingButton bookingButton = null;

    /**
     * Sets the black menu background that loadMenuBackground later makes transparent, and places
     * the menu's logo image in the toolbar centre.
     */
    private void setupSideMenu() {
        resideMenu = getDrawerLayout();

        resideMenu.setResideMenuStyle(1);
        resideMenu.setBackgroundColor(getResources().getColor(R.color.BLACK));
        setMenuLayoutRes(R.layout.view_reside_menu);

        if (menuView == null) {
            menuView = new SideMenuView(this, resideMenu);
        }

        toolbar.attachMenu();
        toolbar.setCenterView(menuView.logoImage);

        // 14 dp converted to pixels for the logo padding; at a density of 3 this gives 42 px on
        // each side.
        int padding = (int) DisplayUtils.dpToPx(getApplicationContext(), 14);
        menuView.logoImage.setPadding(padding, padding, padding, padding);
    }

    /**
     * The navigator renders sections into the sliding_menu_content_frame view, so that view must
     * exist in activity_main before this runs.
     */
    private void setupContentFrame() {
        rootLayout.setBackgroundResource(R.drawable.view_repeat_bg);

        contentFrame = (FrameLayout) findViewById(R.id.sliding_menu_content_frame);

        if (menuPresenter == null) {
            menuPresenter = new SideMenuNavigator(MainActivity.this, contentFrame);
        }

        initBookingButton();

        if (quickAccessButton == null) {
            quickAccessButton = new QuickAccessButton(getApplicationContext(), toolbar, menuView, menuPresenter);
        }
    }

    /**
     * With showSideMenu true, as on a user selection, the sliding menu returns to its root first;
     * with false, as on the initial selection after loading, it stays where it is. Then the
     * navigator shows the section, and its title becomes the subtitle. The menu can be slid only
     * when the navigator reports showMenuButton, and the quick-access button shows only on
     * subpages.
     */
    private void updateMenu(String sectionName, boolean showSideMenu) {
        if ((resideMenu != null) && showSideMenu) {
            resideMenu.resetToRoot();
        }

        if (menuPresenter != null) {
            menuPresenter.showSection(sectionName);
            toolbar.withSubtitle(menuPresenter.title);

            AppLogger.debug("menuEnabled:" + menuPresenter.showMenuButton);
            resideMenu.setMenuSlidable(menuPresenter.showMenuButton);

            if (quickAccessButton != null) {
                quickAccessButton.setButtonVisible(menuPresenter.isSubpage);
            }
        }
    }

    /**
     * Callback from the menu view for a user's choice, so the side menu is always reset to its
     * root.
     */
    @Override
    public void onSectionSelected(String sectionName) {
        updateMenu(sectionName, true);
    }

    /**
     * Creates the booking button once; later calls keep the existing instance.
     */
    public void initBookingButton() {
        if (bookingButton == null) {
            bookingButton = new BookingButton(MainActivity.this);
        }
    }


    /**
     * Request code 1000 is forwarded to every fragment currently in the support fragment manager.
     * Code 3689 is the booking flow: RESULT_OK shows a full-screen success dialog without a title,
     * RESULT_CANCELED is only logged, and other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A section's QR scan (request code 1000) is started from this activity: pass it on
        if (requestCode == 1000) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == 3689) {
            switch (resultCode) {
                case RESULT_OK:
                    AppLogger.debug("booking successful");

                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_booking_successful, rootLayout, false);

                    final AlertDialogFragment dialog = DialogUtils.createDialogWithView(
                            R.mipmap.logo_with_bg,
                            getString(R.string.string_booking_successful_title),
                            dialogView,
                            false,
                            true
                    );
                    dialog.setFullScreen(true);
                    dialog.setShowTitle(false);

                    // The OK button belongs to the inflated dialogView, so its listener can be
                    // attached after the dialog is shown; the final dialog reference lets the
                    // click dismiss it.
                    DialogUtils.showDialogSafely(MainActivity.this, dialog, "successfulDialog");

                    Button okButton = (Button) dialogView.findViewById(R.id.view_booking_successful_ok_btn);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    break;
                case RESULT_CANCELED:
                    AppLogger.debug("booking canceled");
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are handled only by the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the camera permission for a section's QR scan, asked for by this activity
        if (requestCode == 1000) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Back first steps up the menu hierarchy. At the root, leaving takes two presses within 2000
     * ms: a press at 10000 shows the toast and stores 10000. A press at 11500 (1500 ms later) then
     * exits, while one at 12500 would show the toast again and store 12500. Exiting finishes the
     * activity and then ends the process.
     */
    @Override
    public void onBackPressed() {
        if ((resideMenu != null) && !resideMenu.isAtRoot()) {
            resideMenu.goBack();
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) >= 2000) {
                Toast.makeText(MainActivity.this, getString(R.string.str_click_back_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                super.onBackPressed();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }

    /**
     * Created in onCreate and shown during the whole load chain.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * ThreadMode.MAIN delivers every handler here on the UI thread, so they can touch views
     * directly. A successful category list moves the progress to 90 and requests the room content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryList list) {

        if (list != null) {
            if (list.code.equals("0")) {
                menuView.setProgress(90);
                CacheManager.getInstance().loadRoomContent(appContext);
            } else {
                String msg = ErrorMessages.getErrorMessage(appContext, list.code);
                ToastHelper.showTextShort(appContext, msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemList list) {

        // Both ItemList and HotelRoomList are treated as the final step. They set the progress to
        // 100 and select the first menu section, without resetting the side menu to its root.
        if (list != null) {
            if (list.code.equals("0")) {

                menuView.setProgress(100);
                // The isShowing check lets a second final event, ItemList or HotelRoomList, pass
                // without dismissing the dialog again.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Selecting a section needs at least one menu entry. With a missing config or an
                // empty menu list, no section is selected.
                if ((CacheManager.getInstance().getHotelConfig() != null) && (CacheManager.getInstance().getHotelConfig().getMenus().size() > 0)) {
                    // The first menu entry's section id both highlights that entry in the menu
                    // list and is shown through updateMenu.
                    String firstSectionId = CacheManager.getInstance().getHotelConfig().getMenus().get(0).section;
                    menuView.menuList.setSelectedSection(firstSectionId);
                    updateMenu(firstSectionId, false);
                }
            } else {
                String msg = ErrorMessages.getErrorMessage(appContext, list.code);
                ToastHelper.showTextShort(appContext, msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomList list) {

        // The room list gives the progress value 60 and starts loading hotel details. Any code other
        // than "0" shows a toast and ends the chain.
        if (list != null) {
            if (list.code.equals("0")) {
                menuView.setProgress(60);
                CacheManager.getInstance().loadHotelDetails(appContext);
            } else {
                String msg = ErrorMessages.getErrorMessage(appContext, list.code);
                ToastHelper.showTextShort(appContext, msg);
            }
        }
    }

    /**
     * Repeats the ItemList handler step for step, so a change to the final step has to be made in
     * both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HotelRoomList list) {

        if (list != null) {
            if (list.code.equals("0")) {

                menuView.setProgress(100);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if ((CacheManager.getInstance().getHotelConfig() != null) && (CacheManager.getInstance().getHotelConfig().getMenus().size() > 0)) {
                    String firstSectionId = CacheManager.getInstance().getHotelConfig().getMenus().get(0).section;
                    menuView.menuList.setSelectedSection(firstSectionId);
                    updateMenu(firstSectionId, false);
                }
            } else {
                String msg = ErrorMessages.getErrorMessage(appContext, list.code);
                ToastHelper.showTextShort(appContext, msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingsEntry entry) {

        if (entry != null) {
            // First link of the chain. Settings give the progress value 30, then the background,
            // the notice and the menu list. They also start loadHotelContent, whose result is expected
            // to arrive as one of the other list events. A non-"0" code or null settings shows an
            // error toast and stops the chain here.
            if (entry.code.equals("0") && (entry.settings != null)) {
                menuView.setProgress(30);
                // loadMenuBackground ignores a null or non-URL value, leaving the black menu
                // background.
                loadMenuBackground(entry.settings.getMenuBackgroundImage());
                showNoticeDialog(entry.settings.getStartupMessage(),entry.settings.getAppStoreLink());
                menuView.loadMenuList(entry.settings, MainActivity.this);
                CacheManager.getInstance().loadHotelContent(appContext);
            } else {
                String msg = ErrorMessages.getErrorMessage(appContext, entry.code);
                ToastHelper.showTextShort(appContext, msg);
            }
        }
    }

    /**
     * The shimmer runs only while the activity is in the foreground; onStop stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (bookingButton != null) {
            bookingButton.startShimmer();
        }
    }


    /**
     * This activity receives bus events only between onStart and onStop. The isRegistered check
     * keeps EventBus from registering it twice, which the library rejects with an exception.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The config is reloaded on every start while it is missing or has no menu entries. The menu
        // is stepped back first so that no stale submenu stays open.
        if ((CacheManager.getInstance().getHotelConfig() == null) || (CacheManager.getInstance().getHotelConfig().getMenus().size() < 1)) {
            if (resideMenu != null) {
                resideMenu.goBack();
            }
            CacheManager.getInstance().loadHotelConfig(appContext);
        }
    }

    /**
     * Unregisters so that load results arriving while stopped do not update this activity's views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (bookingButton != null) {
            bookingButton.stopShimmer();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only values matching Android's WEB_URL pattern are loaded, sized to the screen. The loaded
     * bitmap is blurred on a worker thread, and the result is applied on the UI thread as the
     * background. The menu background is then made transparent so the image shows through the
     * black set in setupSideMenu.
     */
    public void loadMenuBackground(String url) {
        if ((url != null) && Patterns.WEB_URL.matcher(url).matches()) {
            ImageLoader.loadImageWithCallback(getApplicationContext(), url, DisplayUtils.getScreenWidth(getApplicationContext()), DisplayUtils.getScreenHeight(getApplicationContext()), "menu bg", true, new ImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(String file, final Bitmap loaded) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap, as after a failed load, changes nothing.
                            if (loaded != null) {
                                // blur off the UI thread, then apply the result on it
                                final Bitmap blurredBitmap = BlurUtils.blur(loaded, 15, false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setBackgroundImage(blurredBitmap);
                                        if (resideMenu != null) {
                                            resideMenu.setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
                                        }
                                        // The unblurred source is recycled only after the blur has
                                        // finished and the blurred copy is applied.
                                        loaded.recycle();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        }
    }
}
