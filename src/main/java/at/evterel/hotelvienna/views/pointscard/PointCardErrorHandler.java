package at.evterel.hotelvienna.views.pointscard;

import androidx.fragment.app.FragmentActivity;

import app.util.AppLogger;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.utils.cache.CacheManager;

/**
 * Maps result codes from point card requests to user-facing text.
 */
public class PointCardErrorHandler {

    private FragmentActivity activity = null;

    public PointCardErrorHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    public String errorMessageFor(String id) {
        AppLogger.d(PointCardErrorHandler.class, "result:" + id);
        // The return value is "0" for success and "100000" passed through unchanged; any other
        // code yields text. Callers treat both "0" and "100000" as success.
        String message = "0";
        if (id.equals("-60000")) {
            //no service
            message = activity.getApplicationContext().getString(R.string.string_error_no_service);
        } else if (id.equals("-60003")
                || id.equals("-60006")
                || id.equals("-60004")
                || id.equals("-60005")) {
            //qr code error
            message = activity.getApplicationContext().getString(R.string.string_error_qr_code);
        } else if (id.equals("100000")) {
            // This code is passed through as is, so the caller can recognise it as a success.
            message = "100000";
        } else if (id.equals("0")) {
            // no error, we are fine!
        } else  {
            // a general error, not covered on our list
            message = "";
        }
        return message;
    }

    /**
     * The scanned value and card id are handed to CacheManager.redeemStamp. The outcome comes back
     * later as a StampRedemption event.
     */
    public void redeemStamp(String value, String id) {
        CacheManager.getInstance().redeemStamp(activity.getApplicationContext(), id, value);
    }
}
