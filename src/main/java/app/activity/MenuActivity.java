/*
 * Builds a sliding-menu screen entirely in code. onCreate wraps a RelativeLayout with the toolbar
 * on top, and a FrameLayout menu, inside a SlidingMenuLayout, and makes that the activity's
 * content. Callers then fill both sides: screen content goes below the toolbar through
 * setATContentView or setContentLayoutRes, and the default scrollable menu column is replaced
 * through setMenuLayoutRes or setMenuView. The content and menu setters depend on the inflater and
 * layouts built in onCreate, so they must run after it.
 */
package app.activity;

import app.util.DisplayUtils;

import app.ui.actionbar.ToolbarView;
import app.core.ui.view.menu.SlidingMenuLayout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

public class MenuActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView runs below, as the platform
        // requires. The transparent window background leaves the backdrop to the views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inflater=LayoutInflater.from(this);

        //whole layout
        rootLayout=new RelativeLayout(this);

        //toolbar
        toolbar=new ToolbarView(getApplicationContext());
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinning the toolbar to the top gives setATContentView and addShadow their anchor, since
        // both lay out their views BELOW the toolbar's id.
        tLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        toolbar.setVisibility(View.VISIBLE);
        rootLayout.addView(toolbar,tLp);

        //menu
        menuContainer=new FrameLayout(getApplicationContext());

        // The background image is added first, so the scroll column added later is drawn over it.
        // setBackgroundImage fills it afterwards.
        backgroundImage=new ImageView(getApplicationContext());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imgLp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        menuContainer.addView(backgroundImage,imgLp);

        // The default menu column is an empty vertical LinearLayout in a scroll view with no
        // overscroll glow and no scroll bars. setMenuLayoutRes and setMenuView remove it.
        menuScroll=new ScrollView(getApplicationContext());
        menuContent=new LinearLayout(getApplicationContext());
        menuContent.setOrientation(LinearLayout.VERTICAL);
        menuContent.setGravity(Gravity.CENTER_VERTICAL);
        menuScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        menuScroll.setHorizontalScrollBarEnabled(false);
        menuScroll.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams cLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        menuScroll.addView(menuContent,cLp);
        FrameLayout.LayoutParams smLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        smLp.gravity=Gravity.CENTER_VERTICAL;
        // The margins are left 16, top 56, right 120 and bottom 56 dp, each converted to pixels
        // and truncated by the int cast. The wide right margin keeps the column toward the left of
        // the container.
        smLp.setMargins(
                (int)DisplayUtils.dpToPx(getApplicationContext(),16),
                (int)DisplayUtils.dpToPx(getApplicationContext(),56),
                (int)DisplayUtils.dpToPx(getApplicationContext(),120),
                (int)DisplayUtils.dpToPx(getApplicationContext(),56));
        menuContainer.addView(menuScroll,smLp);

        // The menu container is added to the drawer first and the root layout second, and both are
        // given match-parent size.
        drawerLayout=new SlidingMenuLayout(getApplicationContext());
        drawerLayout.addView(menuContainer,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        drawerLayout.addView(rootLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(drawerLayout);
    }

    /**
     * Each call adds the view to rootLayout beneath the toolbar and then adds a new shadow strip.
     * Earlier content views and shadows stay, so two calls stack two of each. A null view is
     * ignored.
     */
    public void setATContentView(View view) {
        if(view!=null){
            contentView=view;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW,toolbar.getId());
            rootLayout.addView(contentView,lp);
            // The shadow is added after the content, so as the later child of the RelativeLayout
            // it draws over the content's upper edge.
            addShadow();
        }
    }

    public void setContentLayoutRes(int resId) {
        // Inflating with a null parent drops the layout parameters of the layout's root element.
        // setATContentView gives it match-parent parameters instead.
        setATContentView(inflater.inflate(resId, null));
    }

    /**
     * The default scroll column is removed only on the first replacement, because menuScroll is
     * null afterwards. Later calls inflate into menuContainer without removing earlier menus. The
     * background image is never removed.
     */
    public void setMenuLayoutRes(int resId) {
        if(menuContainer!=null){
            if(menuScroll!=null){
                menuContainer.removeView(menuScroll);
                menuContent=null;
                menuScroll=null;
            }
            // With attachToRoot true the inflated views go straight into the FrameLayout, so their
            // own layout attributes decide size and position.
            inflater.inflate(resId, menuContainer, true);
        }
    }

    public void setMenuView(View view) {
        if(menuContainer!=null){
            if(menuScroll!=null){
                menuContainer.removeView(menuScroll);
                menuContent=null;
                menuScroll=null;
            }
            // This view gets top and bottom margins of 50 dp rather than the default column's 56,
            // keeps the same 16 dp left and 120 dp right, and is centered vertically.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.CENTER_VERTICAL;
            lp.setMargins(
                    (int)DisplayUtils.dpToPx(getApplicationContext(),16),
                    (int)DisplayUtils.dpToPx(getApplicationContext(),50),
                    (int)DisplayUtils.dpToPx(getApplicationContext(),120),
                    (int)DisplayUtils.dpToPx(getApplicationContext(),50));
            menuContainer.addView(view, lp);
        }
    }

    private void addShadow(){
        shadowHeight=(int)DisplayUtils.dpToPx(
                getApplicationContext(),
                SHADOW_HEIGHT_DP
        );
        shadow=new ImageView(getApplicationContext());
        shadow.setImageDrawable(createShadowDrawable());
        // FIT_XY stretches the gradient over the full width and the converted shadow height.
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
        l.addRule(RelativeLayout.BELOW,toolbar.getId());
        rootLayout.addView(shadow,l);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        if(backgroundImage!=null){
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    public SlidingMenuLayout getDrawerLayout() {
        return drawerLayout;
    }
    /**
     * The result is a three-stop top-to-bottom gradient whose alpha falls to fully transparent in
     * the third color, so the strip fades downward from the toolbar edge.
     */
    private Drawable createShadowDrawable(){
        int[] colors = new int[3];
        colors[0]=Color.parseColor(SHADOW_COLOR);
        colors[1]=Color.parseColor(SHADOW_COLOR_2);
        colors[2]=Color.parseColor(SHADOW_COLOR_3);

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * These fields are public so callers can reach the root layout and toolbar. contentView holds
     * only the latest view passed to setATContentView.
     */
    public  RelativeLayout rootLayout = null;
    public  ToolbarView toolbar = null;
    public  View contentView = null;
    LayoutInflater inflater;
    private ImageView shadow = null;
    private int shadowHeight = 0;
    private FrameLayout menuContainer = null;
    private SlidingMenuLayout drawerLayout;
    private ScrollView menuScroll;
    private LinearLayout menuContent;
    private ImageView backgroundImage = null;

    private final static String SHADOW_COLOR = "#80000000";
    private final static String SHADOW_COLOR_2 = "#11000000";
    private final static String SHADOW_COLOR_3 = "#00000000";
    private final static int SHADOW_HEIGHT_DP = 5;

}
