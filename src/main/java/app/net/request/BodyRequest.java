package app.net.request;

import android.text.TextUtils;

import app.net.error.Preconditions;

import c.a0;
import c.b0;
import c.v;

import java.util.Map;

public class BodyRequest extends BaseRequest {
    private b0 body;
    /**
     * Content strings are sent with this media type.
     */
    private static v MEDIA_TYPE = v.d("text/plain;charset=utf-8");
    private String method;
    private String content;

    public BodyRequest(b0 body, String content, String method, String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.body = body;
        this.method = method;
        this.content = content;
    }

    @Override
    protected a0 buildRequest(b0 body) {
        // Methods not listed here leave builder's method as it was before a() is called.
        if (method.equals("PUT")) {
            builder.k(body);
        } else if (method.equals("DELETE")) {
            // DELETE without a body goes through builder.b(); with one, through builder.c(body).
            if (body == null) {
                builder.b();
            } else {
                builder.c(body);
            }
        } else if (method.equals("HEAD")) {
            // HEAD ignores the body.
            builder.e();
        } else if (method.equals("PATCH")) {
            builder.i(body);
        }
        return builder.a();
    }

    @Override
    protected b0 body() {
        // Fails only when there is neither a body nor content and c.g0.g.f.e(method) holds.
        if (body == null && TextUtils.isEmpty(content) && c.g0.g.f.e(method)) {
            Preconditions.fail("requestBody and content can not be null in method:" + method);
        }

        // An explicit body takes precedence over content. The built body is stored, so later calls
        // reuse it.
        if (body == null && !TextUtils.isEmpty(content)) {
            body = b0.d(MEDIA_TYPE, content);
        }
        return body;
    }
}
