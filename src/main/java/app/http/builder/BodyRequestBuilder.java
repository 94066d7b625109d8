/*
 * Builds a request whose HTTP method is given by name, carrying form params and an optional
 * explicit RequestBody.
 */
package app.http.builder;

import app.net.request.BodyRequest;
import app.net.request.RequestHandle;

import okhttp3.RequestBody;

public class BodyRequestBuilder extends RequestBuilder<BodyRequestBuilder> {

    private final String method;
    private RequestBody body;

    public BodyRequestBuilder(String method) {
        this.method = method;
    }

    /**
     * Adds one pair; a repeated key replaces its value.
     */
    public BodyRequestBuilder param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BodyRequestBuilder body(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    public RequestHandle build() {
        // body stays null unless body() was called. Null is passed for the two arguments this
        // builder has no setter for.
        return new BodyRequest(body, null, method, url, null, params, headers).newHandle();
    }
}
