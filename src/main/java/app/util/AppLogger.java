package app.util;

import android.util.Log;

/**
 * Static wrappers around android.util.Log. Messages without a class are tagged "AppLogger". The
 * boolean that some callers pass is not given a meaning by them, so it changes nothing.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void d(Class<?> c, String msg) {
        Log.d(c.getSimpleName(), msg);
    }

    public static void debug(Class<?> c, String msg) {
        Log.d(c.getSimpleName(), msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(Class<?> c, String msg) {
        Log.i(c.getSimpleName(), msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String msg, boolean flag) {
        Log.v(TAG, msg);
    }

    public static void print(String msg, boolean flag) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Class<?> c, String msg) {
        Log.e(c.getSimpleName(), msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, boolean flag) {
        Log.e(TAG, msg);
    }
}
