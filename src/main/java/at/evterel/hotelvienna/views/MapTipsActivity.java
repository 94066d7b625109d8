/*
 * Adds a tips card, a map holder and a row of icon zones to the map activity, looking each view up
 * by id in onCreate after the superclass has set the content layout and started the map request.
 * The icon row starts hidden, and its point card and voucher zones get rounded grey backgrounds.
 */
package at.evterel.hotelvienna.views;

import app.util.ColorUtils;
import app.util.DrawableUtils;
import app.util.FontUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import at.evterel.hotelvienna.R;

public abstract class MapTipsActivity extends MapBaseActivity {

    protected CardView tipsCard = null;
    protected TextView tipsText = null;
    protected LinearLayout mapHolderLayout = null;
    protected LinearLayout iconZone = null;
    protected LinearLayout pointCardZone;
    protected LinearLayout voucherZone;
    protected boolean tipsVisible  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the superclass onCreate sets the content layout that these lookups
        // search.
        super.onCreate(savedInstanceState);

        initTipsCard();
        initMapHolder();
        initIconZones();
    }

    protected void initMapHolder() {
        mapHolderLayout = (LinearLayout)findViewById(R.id.view_item_map_tips_map_holder_out_layout);
    }

    protected void initIconZones() {

        iconZone = (LinearLayout)findViewById(R.id.view_item_map_tips_icon_zone);
        iconZone.setVisibility(View.GONE);
        pointCardZone = (LinearLayout)findViewById(R.id.view_item_map_tips_icon_pointcard_zone);
        // Both zones use corner radius 3, the same as poiIcon in the toolbar.
        pointCardZone.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColor("#AAB2BD"), 3));
        voucherZone = (LinearLayout)findViewById(R.id.view_item_map_tips_icon_voucher_zone);
        voucherZone.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColor("#AAB2BD"), 3));
    }

    protected void initTipsCard() {
        tipsCard = (CardView)findViewById(R.id.view_item_map_tips_tips);



        tipsText = (TextView)findViewById(R.id.view_item_map_tips_tips_text);
        // Applied once here; text set on tipsText later keeps this font.
        FontUtils.applyDefaultFont(getApplicationContext(), tipsText);
    }




}
