/*
 * Parses hex color strings into Android int colors for a few fixed palette values, with an
 * optional alpha prefix. Parse errors are logged and give 0, which is fully transparent black.
 * Resource colors come from Resources.getColor.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;

public class ColorUtils {
    public static int getBlue() {
        return parseColor("#4FC1E9");
    }
    public static int getDarkBlue() {
        return  parseColor("#3BAFDA");
    }
    public static int getColorResource(Context context,int id){
        return context.getResources().getColor(id);
    }
    /**
     * parse hex color string
     *
     * @param color hex color string with or without '#'
     * @return int color
     */
    public static int parseColor(String color) {
        int clr = 0;

        // A '#' anywhere in the string counts as present, so only strings with no '#' at all get
        // one prepended.
        if (!color.contains("#")) {
            color = "#" + color;
        }
        try {
            clr = Color.parseColor(color);
        } catch (NumberFormatException e) {
            AppLogger.error(ColorUtils.class, "Wrong Color Format");
        }
        return clr;
    }

  public static int getGray() {
        return parseColor("#CCD1D9");
    }

    public static int getRed(){
        return  parseColor("#ED5565");
    }

    public static int  parseColorWithAlpha(String color,String alpha){
        int clr = 0;
        if (!alpha.contains("#")) {
            alpha = "#" + alpha;
        }

        // The '#' in color is replaced by alpha, which itself starts with '#'. For example, color
        // "#FF0000" with alpha "4D" gives "#4DFF0000", an ARGB value.
        if (color.contains("#"))
            color = color.replace("#", alpha);
        else {
            color = alpha + color;
        }
        try {
            clr = Color.parseColor(color);
        } catch (NumberFormatException e) {
            AppLogger.error(ColorUtils.class, "Wrong Color Format");
        }
        return clr;
    }

    public static int getTranslucent(String color){
        // Alpha 0x4D is 77 of 255, about 30% opacity.
        return  parseColorWithAlpha(color,"#4D");
    }

    public static int getTransparent() {
        // This calls Color.parseColor directly, without parseColor's catch and logging; for this
        // constant the result equals getTransparentParsed.
        return Color.parseColor("#00000000");
    }
    public static int getTransparentParsed(){
        return  parseColor("#00000000");
    }
    public static int getWhite() {
        return parseColor("#FFFFFF");
    }
}
