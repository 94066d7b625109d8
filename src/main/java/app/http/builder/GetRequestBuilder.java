/*
 * Builds a GET request whose params are URL-encoded into the query string.
 */
package app.http.builder;

import app.net.request.GetRequest;
import app.net.request.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    /**
     * GetRequest sends no params, so they go into the URL's query.
     */
    @Override
    public RequestHandle build() {
        StringBuilder sb = new StringBuilder(url);
        // For example, "/p?x=1" with params a=b and c=d becomes "/p?x=1&a=b&c=d"; without a '?',
        // the first pair gets '?'.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder applies form encoding, so a space becomes '+'.
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return new GetRequest(sb.toString(), null, params, headers).newHandle();
    }
}
