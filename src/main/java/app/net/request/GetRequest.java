package app.net.request;

import c.a0;
import c.b0;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected a0 buildRequest(b0 body) {
        // The body argument is ignored; body() always returns null for this class.
        return builder.d().a();
    }

    @Override
    protected b0 body() {
        return null;
    }
}
