package app.net.request;

import app.net.callback.RequestCallback;
import app.net.error.Preconditions;

import c.a0;
import c.b0;
import c.s;

import java.util.Map;

public abstract class BaseRequest {

    protected a0.a_2 builder = new a0.a_2();
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;


    /**
     * Fields are stored before init(), which reads url, tag and headers. Subclass fields are still
     * unset while this runs.
     */
    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;

        // fail always throws, so init() never runs with a null url.
        if (url == null) Preconditions.fail("url can not be null.");
        init();
    }

    private void init() {
        builder.o(url).n(tag);
        addHeaders();
    }


    protected void addHeaders() {
        s.a_2 builderHeader = new s.a_2();

        // Null or empty headers leave builder's headers untouched.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builderHeader.a(key, headers.get(key));
            }
            builder.g(builderHeader.d());
        }
    }

    public RequestHandle newHandle() {
        return new RequestHandle(this);
    }

    protected abstract a0 buildRequest(b0 body);

    protected abstract b0 body();

    /**
     * Order is body(), then wrapBody, then buildRequest, so buildRequest gets the possibly wrapped
     * body.
     */
    public a0 buildCall(RequestCallback callback) {
        return buildRequest(wrapBody(body(), callback));
    }

    /**
     * No wrapping by default; MultipartRequest overrides this to add progress reporting.
     */
    protected b0 wrapBody(b0 body, RequestCallback callback) {
        return body;
    }

}
