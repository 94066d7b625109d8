/*
 * Holds a request's url, tag, params and headers and fills a shared OkHttp Request.Builder with
 * url, tag and headers while the constructor runs. Subclasses supply the body through body() and
 * the method through buildRequest(). buildCall passes body() through wrapBody, which subclasses
 * may override to wrap it, and hands the result to buildRequest. newHandle wraps this request in a
 * RequestHandle, which calls buildCall when it runs.
 */
package app.net.request;

import app.http.callback.ResponseCallback;
import app.net.error.Preconditions;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public abstract class BaseRequest {

    protected Request.Builder builder = new Request.Builder();
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;


    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;

        // The check runs before init, so a null url fails here with this message and never reaches
        // builder.url.
        if (url == null) Preconditions.fail("url can not be null.");
        init();
    }

    private void init() {
        // init runs inside the base constructor, so it may only use fields set above; subclass
        // fields are still unset at this point.
        builder.url(url).tag(tag);
        addHeaders();
    }


    protected void addHeaders() {
        Headers.Builder builderHeader = new Headers.Builder();

        // A null or empty map leaves the builder's headers untouched; otherwise builder.headers
        // replaces them with this set.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builderHeader.add(key, headers.get(key));
            }
            builder.headers(builderHeader.build());
        }
    }

    public RequestHandle newHandle() {
        return new RequestHandle(this);
    }

    protected abstract Request buildRequest(RequestBody body);

    protected abstract RequestBody body();

    public Request buildCall(ResponseCallback callback) {
        return buildRequest(wrapBody(body(), callback));
    }

    /**
     * By default the body passes through unchanged and callback is ignored.
     */
    protected RequestBody wrapBody(RequestBody body, ResponseCallback callback) {
        return body;
    }

}
