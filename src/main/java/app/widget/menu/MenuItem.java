/*
 * Builds a horizontal, vertically centred row with an icon followed by a 16sp title. The row has
 * 8dp padding at top and bottom, and the title is padded twice that from the icon.
 */
package app.widget.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;

/**
 * A side menu row: icon, then title.
 */
public class MenuItem extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public MenuItem(Context context, int iconRes, String titleText) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The cast truncates the converted value. The same px value pads the row vertically and,
        // doubled, pads the title on the left. For example, if dpToPx gives 16 px, the row gets 16
        // px top and bottom and the title 32 px on the left.
        int padding = (int) DisplayUtils.dpToPx(context, 8);
        setPadding(0, padding, 0, padding);
        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon);
        title = new TextView(context);
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Only left padding is set, for the gap after the icon.
        title.setPadding(padding * 2, 0, 0, 0);
        addView(title);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    /**
     * Size in dp.
     */
    public void setIconSize(int size) {
        int px = (int) DisplayUtils.dpToPx(getContext(), size);
        // Replaces the icon's default layout with a square of px by px.
        icon.setLayoutParams(new LayoutParams(px, px));
    }
}
