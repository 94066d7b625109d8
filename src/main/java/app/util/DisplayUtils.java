/*
 * Converts dimension units to pixels, measures list and scroll content heights off screen, reads
 * screen size, and scales pixel values against a reference design of designWidth by designHeight.
 * scaleForScreen and setScaledTextSize feed the current display metrics into scaleValue, which
 * shrinks or grows a value by the tighter of the two ratios.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class DisplayUtils {
    /**
     * Reference size that scaleValue divides by; a screen of exactly this size scales values by 1.
     */
    public static int designWidth = 800;
    public static int designHeight = 1280;

    /**
     * Returns pixels for value in the given TypedValue unit, and 0 for any unit not listed.
     * Example: 10 dp at density 2 gives 20 px; 72 pt at xdpi 320 gives 320 px, since one point is
     * 1/72 inch.
     */
    public static float convertUnit(int unitType, float value, DisplayMetrics metrics) {
        float converted = 0;
        switch (unitType) {
            case TypedValue.COMPLEX_UNIT_PX:
                converted = value;
                break;
            case TypedValue.COMPLEX_UNIT_DIP:
                converted = value * metrics.density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                converted = value * metrics.scaledDensity;
                break;
            case TypedValue.COMPLEX_UNIT_PT:
                converted = value * metrics.xdpi * (1.0f / 72);
                break;
            case TypedValue.COMPLEX_UNIT_IN:
                converted = value * metrics.xdpi;
                break;
            case TypedValue.COMPLEX_UNIT_MM:
                converted = value * metrics.xdpi * (1.0f / 25.4f);
                break;
        }
        return converted;
    }

    public static float dpToPx(Context context, float dp) {
        return convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources r;
        // A null context falls back to the system resources rather than the app's own.
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        DisplayMetrics metrics = r.getDisplayMetrics();

        return metrics;
    }

    /**
     * Builds each row with getView(i, null, lv) and measures it with spec 0, which is unspecified
     * in both directions, so rows report their natural height. Example: three 50 px rows with a 2
     * px divider give 150 + 2 × 2 = 154. List padding is not included.
     */
    public static int getListViewHeight(ListView lv) {
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // One divider between each two rows; an empty adapter has none.
        totalHeight += lv.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        return totalHeight;
    }

    /**
     * Measures the view with its own layout params and no parent constraints.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Assume 0 padding on the left and right of parent
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);

        int lpHeight = lp.height;
        int childHeightSpec;
        // Only a positive height is forced; 0, MATCH_PARENT and WRAP_CONTENT are all measured
        // unspecified so the view reports its full content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Measures only the first child, so the ScrollView must have one.
     */
    public static int getScrollViewContentHeight(ScrollView sv) {
        measureView(sv.getChildAt(0));
        return sv.getChildAt(0).getMeasuredHeight();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Example: on a 1080 × 1920 screen with value 20, the factor is min(1080/800, 1920/1280) =
     * min(1.35, 1.5) = 1.35, and round(27 + 0.5) gives 28. A value of 0 returns 0 early.
     */
    public static int scaleValue(int viewWidth, int viewHeight, float valueAbleToFitHorizontally) {
        if (valueAbleToFitHorizontally == 0) {
            return 0;
        }

        float scaledPixels = 1;
        try {
            scaledPixels = Math.min((float) viewWidth / designWidth, (float) viewHeight / designHeight);
        } catch (Exception e) {
        }
        return Math.round(valueAbleToFitHorizontally * scaledPixels + 0.5f);
    }

    /**
     * The size goes through scaleForScreen and is then applied as raw pixels.
     */
    public static void setScaledTextSize(TextView v, float sizePx) {
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleForScreen(v.getContext(), sizePx));
    }

    public static int scaleForScreen(Context context, float valueAbleToFitHorizontally) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return scaleValue(dm.widthPixels, dm.heightPixels, valueAbleToFitHorizontally);
    }
}
