package app.net.request;

import android.text.TextUtils;

import app.net.error.Preconditions;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import java.util.Map;

public class BodyRequest extends BaseRequest {
    private RequestBody body;
    /**
     * Content strings are sent with this media type.
     */
    private static MediaType MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");
    private String method;
    private String content;

    public BodyRequest(RequestBody body, String content, String method, String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.body = body;
        this.method = method;
        this.content = content;
    }

    @Override
    protected Request buildRequest(RequestBody body) {
        // Methods not listed here leave builder's method as it was before build() is called.
        if (method.equals("PUT")) {
            builder.put(body);
        } else if (method.equals("DELETE")) {
            // DELETE without a body goes through builder.delete(); with one, through builder.delete(body).
            if (body == null) {
                builder.delete();
            } else {
                builder.delete(body);
            }
        } else if (method.equals("HEAD")) {
            // HEAD ignores the body.
            builder.head();
        } else if (method.equals("PATCH")) {
            builder.patch(body);
        }
        return builder.build();
    }

    @Override
    protected RequestBody body() {
        // Fails only when there is neither a body nor content and HttpMethod.requiresRequestBody(method) holds.
        if (body == null && TextUtils.isEmpty(content) && HttpMethod.requiresRequestBody(method)) {
            Preconditions.fail("requestBody and content can not be null in method:" + method);
        }

        // An explicit body takes precedence over content. The built body is stored, so later calls
        // reuse it.
        if (body == null && !TextUtils.isEmpty(content)) {
            body = RequestBody.create(MEDIA_TYPE, content);
        }
        return body;
    }
}
