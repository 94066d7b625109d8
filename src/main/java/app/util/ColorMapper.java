/*
 * Maps integer color codes to color ints produced by ColorUtils.parseColor from fixed hex strings,
 * and exposes the color for the code in ColorCodes.DEFAULT.
 */
package app.util;

public class ColorMapper {

    public static int getDefaultColor() {
        return getColorByCode(ColorCodes.DEFAULT);
    }

    /**
     * Several codes share each color through fall-through cases; 1000 alone maps to "#434A54", and
     * every code not listed falls through to "#FDEC32".
     */
    private static int getColorByCode(int colorCode) {
        switch (colorCode) {
            case 1018:
            case 1023:
            case 1024:
                return ColorUtils.parseColor("#FFFFFF");
            case 1019:
            case 1020:
            case 1021:
            case 1022:
                return ColorUtils.parseColor("#656D78");
            case 1000:
                return ColorUtils.parseColor("#434A54");
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 10117:
                return ColorUtils.parseColor("#FFFFFF");
            default:
                return ColorUtils.parseColor("#FDEC32");
        }
    }
}
