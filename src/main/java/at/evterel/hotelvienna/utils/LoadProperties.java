/*
 * Fills configuration fields in AppConstants from a native library. The static block loads that
 * library the first time the class is used, before any native method can run; initProperties then
 * copies each of the 18 strings into its AppConstants field, so it must be called before code
 * reads those fields.
 */
package at.evterel.hotelvienna.utils;

public class LoadProperties {

    static {
        // Loads the platform library named "app" (libapp.so on Android); if it cannot be found,
        // UnsatisfiedLinkError is thrown and the class fails to initialise.
        System.loadLibrary("app");
    }


    /**
     * Reads the configuration values from the native library into {@link AppConstants}.
     */
    public static void initProperties() {
        AppConstants.AS = stringASFromJNI();
        AppConstants.BU = stringBUFromJNI();
        AppConstants.AU = stringAUFromJNI();
        AppConstants.BN = stringBNFromJNI();
        AppConstants.KW = stringKWFromJNI();

        AppConstants.GHC = stringGHCFromJNI();
        AppConstants.GHRP = stringGHRPFromJNI();
        AppConstants.GHCBN = stringGHCBNFromJNI();
        AppConstants.GHCKW = stringGHCKWFromJNI();

        AppConstants.YAU = stringYAUFromJNI();
        AppConstants.YCU = stringYCUFromJNI();
        AppConstants.YHI = stringYHIFromJNI();
        AppConstants.YBN = stringYBNFromJNI();
        AppConstants.YKW = stringYKWFromJNI();

        AppConstants.YBAU = stringYBAUFromJNI();
        AppConstants.YBHI = stringYBHIFromJNI();
        AppConstants.YBBN = stringYBBNFromJNI();
        AppConstants.YBKW = stringYBKWFromJNI();
    }


    /**
     * Each native method needs a matching JNI function exported by that library, or calling it
     * throws UnsatisfiedLinkError.
     */
    public static native String stringASFromJNI();

    public static native String stringBUFromJNI();

    public static native String stringAUFromJNI();

    public static native String stringBNFromJNI();

    public static native String stringKWFromJNI();


    public static native String stringGHCFromJNI();

    public static native String stringGHRPFromJNI();

    public static native String stringGHCBNFromJNI();

    public static native String stringGHCKWFromJNI();


    public static native String stringYAUFromJNI();

    public static native String stringYCUFromJNI();

    public static native String stringYHIFromJNI();

    public static native String stringYBNFromJNI();

    public static native String stringYKWFromJNI();

    public static native String stringYBAUFromJNI();

    public static native String stringYBHIFromJNI();

    public static native String stringYBBNFromJNI();

    public static native String stringYBKWFromJNI();
}
