/*
 * Issues a GET through the shared builder: body() gives null and buildRequest ignores its
 * argument, so a GET never carries a body here.
 */
package app.net.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request buildRequest(RequestBody body) {
        return builder.get().build();
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}
