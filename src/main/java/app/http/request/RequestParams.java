/*
 * Holds form fields and file entries in insertion order. toString joins the fields for logging.
 */
package app.http.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields, and files sent as parts, kept in insertion order.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * There is no adder for files; they are filled through the live map that getFiles returns.
     */
    private final Map<String, FileEntry> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, FileEntry> getFiles() {
        return files;
    }

    /**
     * "k=v&k2=v2", unencoded, for the log.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes only between pairs, so a=1, b=2 gives "a=1&b=2" and an empty map gives "".
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static class FileEntry {
        public File file;
        public String mediaType;
    }
}
