package app.lib.common.util;

import app.util.ColorUtils;

/**
 * Colours of the map screens: the walking route drawn to a voucher or point card partner.
 */
public class ColorHelper {

    public static int getRouteColor() {
        return ColorUtils.getBlue();
    }
}
