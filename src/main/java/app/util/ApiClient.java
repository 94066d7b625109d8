/*
 * Creates an OkHttpClient and an HttpManager on demand and turns a numeric method code plus URL
 * into a RequestHandle, which is enqueued with the caller's callback before it is returned.
 * newRequest passes through buildRequest, which builds bare GET or form POST requests and may add
 * a Basic Authorization header from setCredentials. newRequestWithBody passes through
 * buildRequestWithBody, which copies caller headers and body params onto the chosen builder. The
 * builder, client and httpManager fields are shared state: getBuilder clears client, so the next
 * newRequest, newRequestWithBody or getHttpManager call runs initClient and replaces both client
 * and httpManager. isNetworkAvailable is a static connectivity check that uses none of this state.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import app.http.HttpManager;
import app.http.builder.BodyRequestBuilder;
import app.http.builder.FormRequestBuilder;
import app.http.builder.GetRequestBuilder;
import app.http.callback.ResponseCallback;
import app.http.request.Params;
import app.http.request.RequestParams;
import app.net.request.RequestHandle;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds RequestHandle objects for the app's HTTP layer. The client and manager are created on first
 * use. Method codes are 0 GET, 1 form POST, and in the body variant also 2 PUT, 3 DELETE and 4
 * PATCH. Any other code returns null.
 */
public class ApiClient {

    /**
     * Null until initClient runs, and set back to null by getBuilder; each public request method
     * checks it to decide whether to rebuild.
     */
    protected OkHttpClient client = null;
    /**
     * Created once by initClient or getBuilder and then kept, so settings made on it carry over to
     * every later rebuild of client.
     */
    protected OkHttpClient.Builder builder = null;
    /**
     * Replaced with a new instance by each initClient call, so a manager obtained earlier keeps
     * the client it was made with.
     */
    protected HttpManager httpManager = null;

    /**
     * Holds "username:password" once setCredentials runs; while it is null or empty, buildRequest
     * adds no Authorization header.
     */
    private String credentials = null;

    /**
     * Returns null for any code other than 0 or 1 without enqueuing, so the callback is never
     * called in that case; neither branch adds params or files.
     */
    private RequestHandle buildRequest(String url, final int methodType, ResponseCallback responseCallback) {
        RequestHandle httpRequest;

        switch (methodType) {
            case 0:
                GetRequestBuilder getRequestBuilder = HttpManager.get();
                getRequestBuilder.url(url);
                if (!TextUtils.isEmpty(credentials)) {
                    // NO_WRAP keeps the encoded value on one line, since Base64's default flags
                    // add a line break that would break the header. Example: "ann:pw" becomes
                    // "Basic YW5uOnB3".
                    String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    getRequestBuilder.header("Authorization", "Basic " + encodedCredentials);
                }
                httpRequest = getRequestBuilder.build();
                break;
            case 1:
                FormRequestBuilder formRequestBuilder = HttpManager.form();
                formRequestBuilder.url(url);
                if (!TextUtils.isEmpty(credentials)) {
                    String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    formRequestBuilder.header("Authorization", "Basic " + encodedCredentials);
                }
                httpRequest = formRequestBuilder.build();
                break;
            default:
                return null;
        }

        // The request is started here, so the handle the caller gets is already in flight and
        // results reach responseCallback.
        httpRequest.enqueue(responseCallback);
        return httpRequest;
    }

    /**
     * Unlike buildRequest, this never adds the stored credentials. Header params are sent as
     * headers for every method.
     */
    private RequestHandle buildRequestWithBody(String url, Params headerParams, RequestParams bodyParams, final int methodType, ResponseCallback responseCallback) {


        // An empty RequestParams stands in for null so the getParams and getFiles calls below
        // always have an object to read.
        if(bodyParams == null){
            bodyParams = new RequestParams();
        }

        RequestHandle httpRequest;

        switch (methodType) {
            case 0:
                GetRequestBuilder getRequestBuilder = HttpManager.get();
                getRequestBuilder.url(url);
                if (headerParams != null) {
                    for (Map.Entry<String, String> entry : headerParams.getParams().entrySet()) {
                        getRequestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }

                getRequestBuilder.params(bodyParams.getParams());
                httpRequest = getRequestBuilder.build();
                break;
            case 1:
                FormRequestBuilder formRequestBuilder = HttpManager.form();

                if (headerParams != null) {
                    for (Map.Entry<String, String> entry : headerParams.getParams().entrySet()) {
                        formRequestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }

                // Each file entry is attached under its key with its own media type; an empty
                // files map adds nothing.
                if (bodyParams.getFiles().size() > 0) {

                    for (Map.Entry<String, RequestParams.FileEntry> entry : bodyParams.getFiles().entrySet()) {
                        formRequestBuilder.file(entry.getKey(), entry.getValue().file, entry.getValue().mediaType);
                    }
                }

                formRequestBuilder.url(url);

                Map<String, String> data = bodyParams.getParams();
                // Form fields are added only when there is at least one, so a files-only request
                // passes no empty params map.
                if (data.size() > 0) {
                    formRequestBuilder.params(data);
                }

                httpRequest = formRequestBuilder.build();
                break;
            case 2:
                BodyRequestBuilder putRequestBuilder = HttpManager.put();
                putRequestBuilder.url(url);

                if (headerParams != null) {
                    for (Map.Entry<String, String> entry : headerParams.getParams().entrySet()) {
                        putRequestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }

                // The body is the query string form of the params without its "?", such as
                // "a=1&b=2&", sent as a URL-encoded form. The params passed through params() are
                // not sent again: BodyRequest sends only the body.
                putRequestBuilder.body(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), buildQueryString(bodyParams.getParams()).substring(1)));
                putRequestBuilder.params(bodyParams.getParams());
                httpRequest = putRequestBuilder.build();
                break;
            // DELETE and PATCH below repeat the PUT steps, with the same URL-encoded body built
            // from the params.
            case 3:
                BodyRequestBuilder deleteRequestBuilder = HttpManager.delete();
                deleteRequestBuilder.url(url);

                if (headerParams != null) {
                    for (Map.Entry<String, String> entry : headerParams.getParams().entrySet()) {
                        deleteRequestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }

                // Example: params {q="a b"} give buildQueryString "?q=a+b&", so the body is
                // "q=a+b&"; with no params only the "?" is cut off and the body is empty.
                deleteRequestBuilder.body(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), buildQueryString(bodyParams.getParams()).substring(1)));
                deleteRequestBuilder.params(bodyParams.getParams());
                httpRequest = deleteRequestBuilder.build();
                break;
            case 4:
                BodyRequestBuilder patchRequestBuilder = HttpManager.patch();
                patchRequestBuilder.url(url);

                if (headerParams != null) {
                    for (Map.Entry<String, String> entry : headerParams.getParams().entrySet()) {
                        patchRequestBuilder.header(entry.getKey(), entry.getValue());
                    }
                }

                patchRequestBuilder.body(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), buildQueryString(bodyParams.getParams()).substring(1)));
                patchRequestBuilder.params(bodyParams.getParams());
                httpRequest = patchRequestBuilder.build();
                break;
            default:
                return null;
        }

        // Reached only by the five known codes; the default case has already returned null.
        httpRequest.enqueue(responseCallback);
        return httpRequest;
    }

    /**
     * Returns null for a code the builder does not support; such a request is never sent.
     */
    public RequestHandle newRequest(int requestMethod, String url, ResponseCallback responseCallback) {
        //check if client is initialized
        if (client == null) {
            initClient();
        }

        //create the request
        RequestHandle httpRequest = buildRequest(url, requestMethod, responseCallback);
        return httpRequest;
    }

    public RequestHandle newRequestWithBody(int requestMethod, String url, Params headerParams, RequestParams bodyParams, ResponseCallback responseCallback) {
        //check if client is initialized
        if (client == null) {
            initClient();
        }

        //create the request
        RequestHandle httpRequest = buildRequestWithBody(url, headerParams, bodyParams, requestMethod, responseCallback);
        return httpRequest;
    }

    /**
     * Keys are appended as given and only values are URL-encoded as UTF-8, in the map's iteration
     * order, each pair followed by "&". The result always starts with "?", so a null or empty map
     * yields just "?". Example: {n="1"} gives "?n=1&".
     */
    protected String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    sb.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * When client is null, initClient builds both the client and a new manager; otherwise the
     * existing manager is returned, or created from the current client if it is still null.
     */
    public HttpManager getHttpManager() {
        //check if client is initialized
        if (client == null) {
            initClient();
        }

        if (httpManager == null) {
            httpManager = new HttpManager(client);
        }
        return httpManager;
    }

    /**
     * Each call builds a fresh client from the shared builder, even if one exists, and swaps in a
     * new HttpManager around it.
     */
    public void initClient() {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        client = builder.build();
        httpManager = new HttpManager(client);

    }

    /**
     * Settings made on the builder reach the client that the next request builds from it.
     */
    public OkHttpClient.Builder getBuilder() {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // Clearing client forces the next request or getHttpManager call through initClient, which
        // rebuilds from this builder after the caller changes it.
        client = null;
        return builder;
    }

    /**
     * Returns true only when an active network exists, is connected and reports state CONNECTED; a
     * missing ConnectivityManager or any exception, such as a SecurityException without the
     * network-state permission, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();

                if (ni == null || !ni.isConnected()) {
                    return false;
                }

                if (!ni.isConnected()) {
                    return false;
                } else if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Only later newRequest calls read this value; nothing in the class clears it once set.
     */
    public void setCredentials(String username, String password) {
        credentials = username + ":" + password;
    }

}
