/*
 * Sends a voucher redemption to the backend and reports only its result code as a
 * VoucherRedemption event. redeemVoucher stores the context, adds the voucher id, QR code and type
 * to the base parameters and sends an authorized request under operationName. The callback
 * registered in the constructor leads to onSuccess, which reads the reply file back and posts its
 * "error" value, or to onError, which posts the manager's code. Unlike the list requests,
 * onSuccess parses inline on whichever thread invokes it.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.model.VoucherRedemption;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * Sends a voucher redemption and posts the backend result code as a VoucherRedemption event.
 */
class RedeemVoucherRequest extends BaseCache {

    private Context context = null;
    private RequestManager requestDispatcher = null;

    public RedeemVoucherRequest() {
        operationName = "redeemVoucher";
        // The reply is written to and read back from this name, so both must stay identical.
        fileName = "redeemVoucher";

        requestDispatcher = RequestManager.getInstance();
        requestDispatcher.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        // No worker thread here: the file read and the event post happen on the thread that calls
        // onSuccess.
        try {
            String responseStr = readCacheFile(context, fileName);
            AppLogger.debug("backend redeem voucher responseStr: " + responseStr);
            // Empty or placeholder replies become "ERROR_SERVER", not the cache read failure code
            // used by the list requests.
            if(responseStr == null || responseStr.equals("[]") || responseStr.equals("{}")){
                EventBus.getDefault().post(new VoucherRedemption("ERROR_SERVER"));
                return;
            }
            JSONObject json = new JSONObject(responseStr);
            // A missing "error" key gives an empty code, posted as a failure; only "0" means the
            // voucher was redeemed.
            String error = json.optString("error");
            if(error.equals("0")){
                EventBus.getDefault().post(new VoucherRedemption("0"));
            }
            else{
                EventBus.getDefault().post(new VoucherRedemption(error));
            }
        } catch (JSONException e) {
            // An unparsable reply is reported as "ERROR_SERVER".
            e.printStackTrace();
            EventBus.getDefault().post(new VoucherRedemption("ERROR_SERVER"));
        }
    }

    @Override
    public void onError(String error) {
        EventBus.getDefault().post(new VoucherRedemption(error));
    }

    public void redeemVoucher(Context context, String voucher_id, String qr_code, String type) {
        // onSuccess reads the reply file with this context, so it must be stored before sending.
        this.context = context;
        RequestParams p = new RequestParams();
        p.put("a", operationName);
        p.put("s", AppConstants.AS);
        p.put("sid", DeviceUtils.getDeviceId(context));
        p.put("l", AppConstants.language);
        // The three caller values are added unchanged and unchecked; a null argument is passed on
        // to RequestParams as is.
        p.put("voucher_id", voucher_id);
        p.put("qr_code", qr_code);
        p.put("type", type);
        requestDispatcher.sendAuthorizedRequest(context, operationName, p, fileName);
    }

}
