/*
 * A string map kept in insertion order; add replaces the value of an existing key.
 */
package app.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers, kept in insertion order.
 */
public class Params {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    /**
     * Returns the live map, so a caller's changes show up here.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
