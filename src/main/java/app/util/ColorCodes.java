package app.util;

/**
 * Colour codes that ColorMapper maps to colours.
 */
public class ColorCodes {
    /**
     * The first code ColorMapper names (#434A54, dark grey).
     */
    public static final int DEFAULT = 1000;
}
