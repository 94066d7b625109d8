package at.evterel.hotelvienna.utils;

/**
 * App-wide settings. The connection settings are filled by LoadProperties from the native
 * library "app"; language and screenWidth are set at start from the device.
 */
public class AppConstants {

    // app backend: service id "s", base URL, API URL, user, password
    public static String AS, BU, AU, BN, KW;

    public static String GHC, GHRP, GHCBN, GHCKW;

    // hotel content and rate service: availability URL, content URL, hotel id, user, password
    public static String YAU, YCU, YHI, YBN, YKW;

    // booking engine: URL, hotel id, user, password
    public static String YBAU, YBHI, YBBN, YBKW;

    // "de" or "en", from DeviceUtils.getLocaleLanguage
    public static String language;

    public static int screenWidth;

    // payment codes of the hotel content, in the order of their icons
    public static final String[] paymentTypes = {"nocc", "dc", "visa", "mcec", "ae", "jcb", "tc", "pc", "maestro"};

    // card.io card type names and the payment codes sent for them
    public static final String[] cardTypeNames = {"Visa", "MasterCard", "AmEx", "JCB", "DinersClub", "Maestro"};
    public static final String[] cardTypeCodes = {"visa", "mcec", "ae", "jcb", "dc", "maestro"};
}
