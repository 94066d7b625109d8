/*
 * Sends requests through two preconfigured ApiClient instances held by one process-wide instance,
 * and reports each outcome to a callback looked up by a string tag. Callers register a
 * RequestCallback under a tag first. Each send method then checks connectivity and issues the
 * request. A status below 300 has its bytes written to a file in the app cache directory on a new
 * thread, followed by onSuccess. Higher statuses and transport failures go through handleFailure,
 * which prefers an error code taken from a JSON body and otherwise maps the status to a fixed
 * error string. Outcomes for a tag with no registered callback are not delivered.
 */
package at.evterel.hotelvienna.utils.cache2;

import app.http.callback.ResponseCallback;
import app.http.request.Params;
import app.http.request.RequestParams;

import app.util.ApiClient;
import app.util.AppLogger;
import app.util.DeviceUtils;
import app.util.StreamUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import at.evterel.hotelvienna.json.ErrorInfo;
import at.evterel.hotelvienna.utils.AppConstants;
import at.evterel.hotelvienna.utils.ErrorMessages;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    /**
     * Set once by getInstance and never cleared within this class.
     */
    private static RequestManager instance = null;

    /**
     * Maps each tag to the callback that receives every outcome sent under that tag. It is read
     * from the response callbacks and from the cache-writer thread.
     */
    private HashMap<String, RequestCallback> callbacks = null;

    /**
     * Both clients get 60-second connect, write and read timeouts in the constructor. Only this
     * one also gets credentials.
     */
    public ApiClient evterelClient = new ApiClient();
    public ApiClient yieldClient = new ApiClient();

    /**
     * onError receives either a fixed code such as "ERROR_NO_INTERNET" or a code taken from the
     * server's JSON body. onSuccess carries no data, because the response body only ends up in the
     * cache file named in the send call.
     */
    public interface RequestCallback {
        void onSuccess();
        void onError(String cause);
    }

    private RequestManager() {
        MediaType
            .parse("application/json; charset=utf-8");
        callbacks = new HashMap<>();

        evterelClient.initClient();
        // Only evterelClient gets basic auth here; yieldClient requests carry only the headers the
        // caller passes.
        evterelClient.setCredentials(AppConstants.BN, AppConstants.KW);
        evterelClient.getBuilder().connectTimeout(60, TimeUnit.SECONDS);
        evterelClient.getBuilder().writeTimeout(60, TimeUnit.SECONDS);
        evterelClient.getBuilder().readTimeout(60, TimeUnit.SECONDS);


        yieldClient.initClient();
        yieldClient.getBuilder().connectTimeout(60, TimeUnit.SECONDS);
        yieldClient.getBuilder().writeTimeout(60, TimeUnit.SECONDS);
        yieldClient.getBuilder().readTimeout(60, TimeUnit.SECONDS);

        // Builds a client from each builder only so that its configuration can be logged. The
        // built clients are not kept.
        AppLogger.info("evterelClient: " + evterelClient.getBuilder().build());
        AppLogger.info("yieldClient: " + yieldClient.getBuilder().build());


    }

    /**
     * Returns the "error" value of a JSON body. A null body or a body with no "error" key gives
     * "". A body that is not valid JSON gives "ERROR_SERVER", for example an HTML error page, or
     * the empty body passed for transport failures. The log call gets true only for status 500.
     */
    private String parseError(int statusCode, String responseStr) {
        String error = "";
        AppLogger.error("responseStr:" + DeviceUtils.fromHtml(responseStr), (statusCode == 500) ? true : false);

        if (responseStr != null) {

            try {
                JSONObject jsonResponse = new JSONObject(responseStr);
                error = jsonResponse.optString("error", "");
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERROR_SERVER";
            }
        }

        return error;
    }

    /**
     * Returns the "message" value, or "" when the body is null, is not JSON, or has no such key.
     */
    private String parseMessage(String responseStr) {
        String message = "";

        if (responseStr != null) {
            try {
                JSONObject jsonResponse = new JSONObject(responseStr);
                message = jsonResponse.optString("message", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    //Method to get the singleton instance of the request manager
    public static RequestManager getInstance() {
        // Double-checked creation: the second null check inside the lock stops two threads that
        // both saw null from each building an instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }

        }
        return instance;

    }

    /**
     * Handles a failed request, maps the status code to an error code if the response
     * has none and passes it to the registered callback.
     */
    private void handleFailure(Context context, int statusCode, String responseStr, String callBackTag) {
        AppLogger.debug("statusCode:" + statusCode + "; responseStr:" + responseStr);

        // When the body parses as JSON and names an error, handleErrorResponse owns the outcome
        // and nothing below runs. Null or non-JSON bodies and bodies naming no error fall through.
        if (!handleErrorResponse(context, statusCode, responseStr, callBackTag)) {

            // For a transport failure, statusCode is -1 and the body is "". handleErrorResponse
            // returns false, and parseError returns "ERROR_SERVER", so the switch below is
            // skipped.
            String error = parseError(statusCode, responseStr);
            String message = parseMessage(responseStr);

            AppLogger.error("code:" + error, false);

            // Reached only for a null body, or a JSON body with an empty "error" value. For
            // example, status 504 with body "{}" gives "ERROR_NO_TIMEOUT". A status not listed,
            // such as 401, falls to default and gives "ERROR_NETWORK".
            if (error.equals("")) {
                switch (statusCode) {
                    case 404:
                        error = "ERROR_NETWORK";
                        break;

                    case 408:
                        error = "ERROR_NO_TIMEOUT";
                        break;

                    case 500:
                        error = "ERROR_SERVER";
                        break;
                    case 503:
                    case 502:
                        error = "ERROR_NETWORK";
                        break;
                    case 504:
                        error = "ERROR_NO_TIMEOUT";
                        break;
                    case 422:
                        error = "ERROR_SERVER";
                        break;
                    case 0:
                        error = "ERROR_SERVER";
                        break;
                    default:
                        error = "ERROR_NETWORK";
                        break;
                }
            }

            // The mapped code is dropped when no callback is registered under the tag.
            if (callbacks != null && callbacks.containsKey(callBackTag)) {

                callbacks.get(callBackTag).onError(error);
            }
        }

    }

    /**
     * Returns false for a null or non-JSON body, or one with neither an "errors" entry nor an
     * "error" key, so the caller falls back to its own mapping. From an "errors" array only the
     * first entry's code is reported.
     */
    private boolean handleErrorResponse(Context context, int statusCode, String responseStr, String callBackTag) {

        if (responseStr != null) {
            AppLogger.info("responseStr: " + responseStr);
        } else {
            return false;
        }

        try {

            JSONObject jsonResponse = new JSONObject(responseStr);

            // An "errors" value that is an empty array or not an array returns false, so
            // handleFailure maps the status instead. For example, "errors": [] ends as the
            // status-based code.
            if (jsonResponse.opt("errors") != null) {
                JSONArray errorArray = jsonResponse.optJSONArray("errors");


                if (errorArray != null && errorArray.length() > 0) {
                    ErrorInfo errorInfo = new ErrorInfo(errorArray.optJSONObject(0));

                    String errorCode = errorInfo.getCode();

                    if (TextUtils.isEmpty(errorInfo.getTitle())) {
                        ErrorMessages.getErrorMessage(context, errorCode);
                    }


                    if (callbacks != null && callbacks.containsKey(callBackTag)) {

                        callbacks.get(callBackTag).onError(errorCode);
                    }
                } else {
                    return false;
                }

            } else if (jsonResponse.opt("error") != null) {
                // optString turns a non-string "error" value into its string form before it is
                // passed on.
                String errorCode = jsonResponse.optString("error");

                if (callbacks != null && callbacks.containsKey(callBackTag)) {

                    callbacks.get(callBackTag).onError(errorCode);
                }

            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // True means the outcome is settled, even when no callback was registered to hear it.
        return true;

    }

    /**
     * The first callback registered for a tag wins. Later calls with the same tag return without
     * replacing it.
     */
    public void registerCallback(String callBackTag, RequestCallback callback) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }

        if (callbacks.containsKey(callBackTag))
            return;
        callbacks.put(callBackTag, callback);
    }


    /**
     * The connectivity check runs before anything is sent and reports "ERROR_NO_INTERNET" without
     * making a request. Otherwise the caller's headers and params go out through evterelClient. A
     * reply below 300 is cached under fileName, and every other outcome goes to handleFailure.
     */
    public void sendEvterelRequest(final Context context, final String callBackTag, Params headers, RequestParams params, final String fileName) {

        if (!ApiClient.isNetworkAvailable(context)) {
            if (callbacks != null && callbacks.containsKey(callBackTag)) {
                callbacks.get(callBackTag).onError("ERROR_NO_INTERNET");
            }
            return;
        }


        AppLogger.verbose("url:" + AppConstants.AU + "?" + params.toString(), false);


        evterelClient.newRequestWithBody(1, AppConstants.AU, headers, params, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                // A transport failure has no status or body, so -1 and "" are passed. As traced in
                // handleFailure, this ends as "ERROR_SERVER".
                handleFailure(context, -1, "", callBackTag);
            }

            @Override
            public void onResponse(Call call, Response response, byte[] returnedData) {
                int statusCode = response.code();
                // Any status below 300 counts as success. The body is cached without being parsed,
                // so an error JSON sent with status 200 still ends in onSuccess.
                if (statusCode < 300) {
                    saveResponseToCache(context, returnedData, fileName, callBackTag);
                } else {
                    // The body is decoded with the platform default charset before being parsed as
                    // JSON.
                    handleFailure(context, statusCode, new String(returnedData), callBackTag);
                }

            }
        });

    }

    //Sends an evterel request with a basic auth header
    public void sendAuthorizedRequest(final Context context, final String callBackTag, RequestParams params, final String fileName) {
        // The header value is "Basic " plus Base64 of the two constants joined by a colon. NO_WRAP
        // keeps the value on one line, as the header requires. getBytes uses the platform default
        // charset.
        Params headers = new Params();
        String authString = AppConstants.BN + ":" + AppConstants.KW;
        String authEncBytes = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        headers.add("Authorization", "Basic " + authEncBytes);

        sendEvterelRequest(context, callBackTag, headers, params, fileName);
    }



    /**
     * Behaves like sendEvterelRequest, but uses the caller's url and yieldClient.
     */
    public void sendYieldRequest(final Context context, String url, final String callBackTag, Params headers, RequestParams params, final String fileName) {

        if (!ApiClient.isNetworkAvailable(context)) {
            if (callbacks != null && callbacks.containsKey(callBackTag)) {
                callbacks.get(callBackTag).onError("ERROR_NO_INTERNET");
            }
            return;
        }


        AppLogger.verbose("url:" + url + "?" + params.toString(), false);


        yieldClient.newRequestWithBody(1, url, headers, params, new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                handleFailure(context, -1, "", callBackTag);
            }

            @Override
            public void onResponse(Call call, Response response, byte[] returnedData) {
                int statusCode = response.code();
                if (statusCode < 300) {
                    saveResponseToCache(context, returnedData, fileName, callBackTag);
                } else {
                    handleFailure(context, statusCode, new String(returnedData), callBackTag);
                }

            }
        });

    }

    public void sendYieldRequestSimple(final Context context, String url, final String callBackTag, RequestParams params, final String fileName) {
        // An empty Params, so the yield request goes out with no caller headers.
        Params headers = new Params();

        sendYieldRequest(context, url, callBackTag, headers, params, fileName);

    }

    /**
     * Save given bytes to cache file in background thread and sends "Success" callback when completed
     */
    public void saveResponseToCache(final Context context, final byte[] bytes, final String fileName, final String callBackTag) {

        // Each call starts its own thread, so onSuccess and onError run on that background thread,
        // not on the thread that made the request. Any UI work inside a callback has to be moved
        // to the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    InputStream is = new ByteArrayInputStream(bytes);

                    // fileName is resolved inside the app cache directory. FileOutputStream
                    // truncates an existing file, so a later response under the same name replaces
                    // the earlier one.
                    File cacheFile = new File(context.getApplicationContext().getCacheDir(), fileName);
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    StreamUtils.copy(is, fos);
                    fos.close();
                    is.close();
                    AppLogger.debug(fileName + " file saved");

                    // onSuccess fires only after the whole body has been copied and the stream
                    // closed, so the file is complete when the callback reads it.
                    if (callbacks != null && callbacks.containsKey(callBackTag)) {

                        callbacks.get(callBackTag).onSuccess();

                    } else {

                        if (callbacks == null)
                            AppLogger.debug("callBacks == null");

                        if (!callbacks.containsKey(callBackTag))
                            AppLogger.debug("callBacks NOT containsKey:" + callBackTag);
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                    if (callbacks != null && callbacks.containsKey(callBackTag)) {

                        // Any IOException while writing is reported with this single code.
                        callbacks.get(callBackTag).onError("ERROR_CACHE_FILE_WRITE_READ_FAILED");
                    }
                }
            }
        }).start();

    }

}
