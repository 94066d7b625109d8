/*
 * Turns an error code string into a localised message in two steps: the code maps to a number,
 * then the number to a string resource, with the unknown-error text as default.
 */
package at.evterel.hotelvienna.utils;

import android.content.Context;

import at.evterel.hotelvienna.R;

public class ErrorMessages {

    /**
     * With a null context every message is "".
     */
    private static String getStringOrEmpty(Context context, int resId) {
        if (context != null) {
            return context.getString(resId);
        }
        return "";
    }

    public static String getErrorMessage(Context context, String errorCode) {

        String message = getStringOrEmpty(context, R.string.str_error_unknown);
        int errorId = -1;
        // errorCode must not be null, since switching on a null String throws
        // NullPointerException; unlisted codes keep -1.
        switch (errorCode) {
            case "ERROR_CACHE_FILE_WRITE_READ_FAILED":
                errorId = 0;
                break;
            case "NETWORK_ON_MAIN_THREAD_EXCEPTION":
                errorId = 1;
                break;
            case "ERROR_NO_INTERNET":
                errorId = 2;
                break;
            case "ERROR_NO_TIMEOUT":
                errorId = 3;
                break;
            case "ERROR_NETWORK":
                errorId = 4;
                break;
            case "ERROR_SERVER":
                errorId = 5;
                break;


        }

        // Ids -1, 0 and 1 have no case and keep the unknown-error text; 3 and 4 share the timeout
        // text.
        switch (errorId) {
            case 2:
                message = getStringOrEmpty(context, R.string.str_no_network_msg);
                break;
            case 3:
            case 4:
                message = getStringOrEmpty(context, R.string.str_time_out);
                break;
            case 5:
                message = getStringOrEmpty(context, R.string.str_server_error);
                break;
        }
        return message;
    }

}
