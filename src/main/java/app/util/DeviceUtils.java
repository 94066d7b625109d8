/*
 * Device and locale helpers, a null check, HTML-to-text conversion and click throttling. The
 * throttles compare elapsedRealtime against one static timestamp and move it forward only when a
 * click is let through.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

public class DeviceUtils {

    /**
     * Throws NullPointerException with no message; returning obj lets callers check and use a
     * value in one expression.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static String getLocaleLanguage(Context context) {
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();

        // Any language other than German maps to "en"; for example, "fr" gives "en".
        if (currentLanguage.compareTo("de") != 0) {
            currentLanguage = "en";
        }
        return currentLanguage;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Shared by isDoubleClick and isClickTooSoon, so a click accepted by one also counts against the
     * other.
     */
    private static long lastClickTime = 0;

    public static boolean isDoubleClick() {
        // Within 600 ms of the last accepted click this returns true without moving the timestamp.
        // Rapid repeats therefore stay blocked until 600 ms after the first accepted click, not
        // after the latest tap.
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }

    public static boolean isClickTooSoon(long cancelTime) {
        // Same rule with a caller-chosen window in ms; a cancelTime of 0 or less never blocks.
        if (SystemClock.elapsedRealtime() - lastClickTime < cancelTime) {
            return true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }



    /**
     * Whether the tips card may be toggled with an ObjectAnimator, which exists from API 11.
     */
    public static boolean isAnimationEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @SuppressWarnings("deprecation")
    public static String fromHtml(String content) {
        Spanned spanned = null;

        // From API 24 the flags overload is used; FROM_HTML_MODE_LEGACY keeps the behaviour of the
        // older single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(content);
        }

        // toString drops the spans, leaving the plain text without markup.
        return spanned.toString();
    }

}
