/*
 * Reads and writes keys in a single private SharedPreferences file named "ATSP_SETTING", opened on
 * first use and kept in a static field. Writes use apply(), which updates the in-memory values at
 * once and saves them to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Set by the first getPreferences call; later calls ignore their context and reuse this
     * instance.
     */
    private static SharedPreferences preferences;

    public static boolean hasKey(Context ctx, String key) {
        return getPreferences(ctx).contains(key);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return getPreferences(ctx).getBoolean(key, defaultValue);
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context ctx, String key) {
        return getPreferences(ctx).getString(key, null);
    }

    public static void remove(Context ctx, String key) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.remove(key);
        editor.apply();
    }

    public static SharedPreferences getPreferences(Context ctx) {
        if (preferences == null) {
            preferences = ctx.getSharedPreferences("ATSP_SETTING", Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
