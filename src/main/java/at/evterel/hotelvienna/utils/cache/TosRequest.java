/*
 * Loads the terms of service and reports them through EventBus. The constructor registers with
 * RequestManager under "getTos". requestTos sends an authorized request whose response is cached
 * in tos.xml. onSuccess reads that file on a new thread, wraps it in a TermsResponse and posts
 * either the terms or the error code they carry.
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import at.evterel.hotelvienna.json.TermsResponse;
import at.evterel.hotelvienna.model.TermsEntry;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.http.request.RequestParams;

/**
 * Fetches the terms of service, caches them in tos.xml and posts them as TermsEntry.
 */
class TosRequest extends BaseCache
{
    private RequestManager requestManager = null;
    private Context context = null;
    /**
     * Holds the last parsed response, even one whose error code is not "0".
     */
    public TermsResponse tos = null;

    public TosRequest()
    {
        operationName = "getTos";
        fileName = "tos.xml";
        requestManager = RequestManager.getInstance();
        // Each instance registers itself, so responses for "getTos" reach this object's onSuccess
        // and onError.
        requestManager.registerCallback(operationName, this);
    }

    @Override
    public void onSuccess()
    {
        // The parse runs on its own thread, so the TermsEntry is posted from that thread.
        new Thread()
        {
            public void run()
            {
                try
                {
                    String jsonString = readCacheFile(context, fileName);
                    AppLogger.info("parse agb content: " + jsonString);
                    // A missing file, "[]" or "{}" counts as a failed cache read.
                    if (jsonString != null && !jsonString.equals("[]") && !jsonString.equals("{}"))
                    {
                        tos = new TermsResponse(new JSONObject(jsonString));
                        // Only error code "0" passes the terms on. Any other code is posted
                        // without the terms.
                        if (tos.getError().equals("0"))
                        {
                            EventBus.getDefault().post(new TermsEntry("0", tos));
                        }
                        else
                        {
                            EventBus.getDefault().post(new TermsEntry(tos.getError(), null));
                        }
                    }
                    else
                    {
                        EventBus.getDefault().post(new TermsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // JSON that cannot be parsed is reported with the same code as an empty file.
                    EventBus.getDefault().post(new TermsEntry("ERROR_CACHE_FILE_WRITE_READ_FAILED", null));
                }
            }
        }.start();
    }

    @Override
    public void onError(String error)
    {
        // The error string is forwarded unchanged and tos keeps its earlier value.
        EventBus.getDefault().post(new TermsEntry(error, null));
    }

    /**
     * The context must be set before the response arrives, because onSuccess reads the cache
     * file with it.
     */
    public void requestTos(Context context)
    {
        this.context = context;

        RequestParams requestParams = new RequestParams();
        requestParams.put("a", operationName);
        requestParams.put("s", AppConstants.AS);
        requestParams.put("sid", DeviceUtils.getDeviceId(context));
        requestParams.put("l", AppConstants.language);

        requestManager.sendAuthorizedRequest(context, operationName, requestParams, fileName);
    }

}
