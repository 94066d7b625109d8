/*
 * Shows a toolbar-over-content screen without a drawer. onCreate makes a RelativeLayout with a
 * top-aligned toolbar the content view, and setATContentView or setContentLayoutRes places content
 * below it. The shadowVisible flag links the calls. It decides whether a shadow strip is created
 * when content arrives, and setToolbarVisible and setShadowVisible update both the flag and any
 * strip already made.
 */
package app.activity;

import app.util.DisplayUtils;

import app.ui.actionbar.ToolbarView;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

public class ToolbarActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inflater=LayoutInflater.from(this);

        rootLayout=new RelativeLayout(getApplicationContext());

        toolbar=new ToolbarView(getApplicationContext());
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        toolbar.setVisibility(View.VISIBLE);
        rootLayout.addView(toolbar,tLp);

        // The explicit match-parent parameters make rootLayout fill the window.
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setATContentView(View view){
        if(view!=null){
            contentView=view;
            // The content is positioned with BELOW the toolbar's id, which ToolbarView sets itself
            // (ATActionBarID).
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW,toolbar.getId());

            rootLayout.addView(contentView,lp);
            // If shadowVisible is false here, no strip is created. A later setShadowVisible(true)
            // then only sets the flag because shadow is null, so a strip appears only for content
            // added after that.
            if(shadowVisible)addShadow();
        }
    }

    private void addShadow(){
        shadowHeight=(int)DisplayUtils.dpToPx(
                getApplicationContext(),
                SHADOW_HEIGHT_DP
        );
        shadow=new ImageView(getApplicationContext());
        shadow.setImageDrawable(createShadowDrawable());
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
        l.addRule(RelativeLayout.BELOW,toolbar.getId());
        rootLayout.addView(shadow,l);
    }

    private Drawable createShadowDrawable(){
        int[] colors = new int[3];
        colors[0]=Color.parseColor(SHADOW_COLOR);
        colors[1]=Color.parseColor(SHADOW_COLOR_2);
        colors[2]=Color.parseColor(SHADOW_COLOR_3);

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    public void setContentLayoutRes(int resId) {
        // Passing rootLayout with attachToRoot false lets the inflater build RelativeLayout
        // parameters for the root element without attaching it. setATContentView then replaces
        // them with its own below-toolbar parameters.
        setATContentView(inflater.inflate(resId, rootLayout, false));
    }

    public void setBackgroundRes(int resource) {
        // This must run after onCreate, since rootLayout is null until then.
        rootLayout.setBackgroundResource(resource);
    }

    public void setToolbarVisible(boolean visible)
    {
        if(toolbar!=null) {
            // GONE, unlike INVISIBLE, frees the toolbar's space. The shadow follows the toolbar's
            // visibility.
            toolbar.setVisibility(visible?View.VISIBLE:View.GONE);
            setShadowVisible(visible);
        }
    }

    public void setShadowVisible(boolean visible){
        shadowVisible=visible;
        // If content was added more than once, only the latest strip is held in shadow, so only
        // that one changes visibility.
        if(shadow!=null)
            shadow.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public RelativeLayout rootLayout = null;
    public  ToolbarView toolbar = null;
    public  View contentView = null;
    private ImageView shadow = null;
    private int shadowHeight = 0;
    /**
     * The flag starts true, so content gets a shadow unless setShadowVisible(false) or
     * setToolbarVisible(false) runs first.
     */
    private boolean shadowVisible = true;
    LayoutInflater inflater;

    private final static String SHADOW_COLOR = "#80000000";
    private final static String SHADOW_COLOR_2 = "#11000000";
    private final static String SHADOW_COLOR_3 = "#00000000";
    private final static int SHADOW_HEIGHT_DP = 5;
}
