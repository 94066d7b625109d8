/*
 * The self-typed parameter T lets chained setters return the subclass, so url(...).header(...)
 * still offers the subclass's methods. Each subclass implements build to turn url, params and
 * headers into a RequestHandle.
 */
package app.http.builder;

import app.net.request.RequestHandle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the three request builders share: url, params and headers.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;
    /**
     * LinkedHashMap keeps params and headers in the order added. Putting an existing key replaces
     * its value but keeps its position.
     */
    protected Map<String, String> params = new LinkedHashMap<>();
    protected Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        // The unchecked cast holds as long as each subclass declares itself as T.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // The given map is merged into the existing one, not substituted. A null map makes putAll
        // throw NullPointerException.
        this.params.putAll(params);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T header(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    public abstract RequestHandle build();
}
