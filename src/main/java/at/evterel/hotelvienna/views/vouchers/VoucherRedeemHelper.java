/*
 * Turns a voucher redemption result code into a message for the user, and passes redemption
 * requests on to the shared cache manager. Both methods use the activity given at construction.
 * Codes are first folded into groups, and each group maps to one string resource. Success comes
 * back as the literal "0", so callers can tell it apart from a message.
 */
package at.evterel.hotelvienna.views.vouchers;

import app.util.AppLogger;

import androidx.fragment.app.FragmentActivity;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.utils.cache.CacheManager;

public class VoucherRedeemHelper {

    /**
     * Supplies the application context for string lookup and for the cache call; both public
     * methods dereference it, so it must be non-null.
     */
    private FragmentActivity activity = null;

    public VoucherRedeemHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Works in two passes: the raw code string is folded into a group (for example "-60008" and
     * "-60009" both become -60007), then the group selects a string resource. Success ("0")
     * returns "0" itself, and any code not listed falls to -1 and returns the empty string. A null
     * result throws from equals.
     */
    public String getRedeemErrorMessage(String result) {

        AppLogger.debug(VoucherRedeemHelper.class, "result:" + result);

        int errorMessageId;

        if (result.equals("-60000")) {
            errorMessageId = -60000;
        } else if (result.equals("-60007") || result.equals("-60008") || result.equals("-60009")) {
            errorMessageId = -60007;
        } else if (result.equals("-60010") || result.equals("-60011") || result.equals("-60012")) {
            errorMessageId = -60010;
        } else if (result.equals("-60004") || result.equals("-60005")) {
            errorMessageId = -60004;
        } else if (result.equals("0")) {
            errorMessageId = 0;
        } else {
            errorMessageId = -1;
        }

        int messageId;
        String message = "";

        if (errorMessageId == -60000) {
            messageId = R.string.string_error_no_service;
            message = activity.getApplicationContext().getString(messageId);
        } else if (errorMessageId == -60007) {
            messageId = R.string.strRedeemVoucherCodeErrorMessageWrongEmployeeId;
            message = activity.getApplicationContext().getString(messageId);
        } else if (errorMessageId == -60010) {
            messageId = R.string.strRedeemVoucherCodeErrorMessageCodeNotWithinHappyHour;
            message = activity.getApplicationContext().getString(messageId);
        } else if (errorMessageId == -60004) {
            messageId = R.string.strRedeemVoucherCodeErrorMessage;
            message = activity.getApplicationContext().getString(messageId);
        } else if (errorMessageId == 0) {
            message = "0";
        }

        return message;
    }

    /**
     * Only starts the request; the list activity waits for the outcome as a VoucherRedemption
     * event. The cache manager takes the voucher id before the scanned code.
     */
    public void redeemVoucher(String code, String voucherId, String cardVoucherCategoryId) {
        CacheManager.getInstance().redeemVoucher(
                activity.getApplicationContext(),
                voucherId,
                code,
                cardVoucherCategoryId);
    }
}
