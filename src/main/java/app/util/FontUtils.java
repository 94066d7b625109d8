/*
 * Loads typefaces from asset paths, caching one per path, and applies a typeface to a TextView or
 * to every TextView nested under a ViewGroup by walking the tree recursively.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    public static String lightFontPath = "fonts/roboto_light.ttf";
    public static String condensedFontPath = "fonts/RobotoCondensed-Regular.ttf";
    public static String boldFontPath = "fonts/roboto_bold.ttf";

    /**
     * The typeface applied last, whichever path it came from.
     */
    private static Typeface typeface;
    /**
     * Keyed by asset path; entries live in static state and no method removes them.
     */
    private static Map<String, Typeface> fontCache = new HashMap<>();



    public static void applyDefaultFont(Context c, View v) {
        applyFont(c, v, lightFontPath);
    }

    public static void applyFont(Context c, View v, String fontPath) {

        // Each recursive call repeats this lookup, so only the first call for a path loads the
        // asset.
        if (fontCache.containsKey(fontPath)) {
            typeface = fontCache.get(fontPath);
        } else {
            typeface = Typeface.createFromAsset(c.getAssets(), fontPath);
            fontCache.put(fontPath, typeface);
        }

        if (typeface == null) {
            return;
        }
        // Other view types are left unchanged; an exception while setting typefaces is printed and
        // ends the rest of the walk at that level.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFont(c, child, fontPath);
                    /* Recursive call. */
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // ignore
        }
    }
}
