/*
 * Submits a feedback message and reports the backend's result code as a Notice event.
 * submitFeedback saves the context, adds name, email and message to the base parameters and sends
 * an authorized request under operationName. The callback registered in the constructor then ends
 * in onSuccess or onError. onSuccess reads the reply file back inline, without a worker thread,
 * and posts "0" for success, the backend's code, or "ERROR_SERVER" when the reply is empty or
 * unreadable.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.model.Notice;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * 1) send feedback to backend
 * 2) post whether success or fail as an event
 */

class SubmitFeedbackRequest extends BaseCache {

    private Context context = null;
    private RequestManager requestDispatcher = null;

    /**
     * The response is written under fileName and read back from it in onSuccess, so both must
     * use the same name.
     */
    public SubmitFeedbackRequest() {
        operationName = "submitFeedback";
        fileName = "submitFeedback";

        requestDispatcher = RequestManager.getInstance();
        requestDispatcher.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess() {
        // Runs on the caller's thread; the Notice is posted before onSuccess returns.
        try {
            String responseStr = readCacheFile(context, fileName);
            AppLogger.debug("backend submit feedback responseStr: " + responseStr);
            // Null, "[]" or "{}" means no usable reply and is reported as "ERROR_SERVER".
            if(responseStr == null || responseStr.equals("[]") || responseStr.equals("{}")){
                EventBus.getDefault().post(new Notice("ERROR_SERVER"));
                return;
            }
            JSONObject json = new JSONObject(responseStr);
            // A missing "error" key yields an empty code, which is posted as a failure; only "0"
            // marks success.
            String error = json.optString("error");
            if(error.equals("0")){
                EventBus.getDefault().post(new Notice("0"));
            }
            else{
                EventBus.getDefault().post(new Notice(error));
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object is also reported as "ERROR_SERVER".
            e.printStackTrace();
            EventBus.getDefault().post(new Notice("ERROR_SERVER"));
        }
    }

    @Override
    public void onError(String error) {
        // The code from the manager reaches subscribers unchanged.
        EventBus.getDefault().post(new Notice(error));
    }

    public void submitFeedback(Context context, String name, String email, String message) {
        // Stored for onSuccess, which reads the reply file with it; a later submission replaces
        // it.
        this.context = context;
        RequestParams params = new RequestParams();
        params.put("a", operationName);
        params.put("s", AppConstants.AS);
        params.put("sid", DeviceUtils.getDeviceId(context));
        params.put("l", AppConstants.language);
        // Name, email and message are sent as given, with no checks here.
        params.put("name", name);
        params.put("email", email);
        params.put("message", message);
        requestDispatcher.sendAuthorizedRequest(context, operationName, params, fileName);
    }

}
