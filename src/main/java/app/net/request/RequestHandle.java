/*
 * Turns a BaseRequest into an OkHttp Call. execute builds the Request through buildCall and uses
 * either the shared HttpManager client or a copy with its own timeouts. enqueue runs execute
 * first, then callback.onBefore, then hands this handle and the callback to HttpManager.execute.
 * call holds the most recently created Call, which getCall exposes.
 */
package app.net.request;

import app.http.HttpManager;
import app.http.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class RequestHandle {

    private BaseRequest builder;
    private Request request;
    private OkHttpClient client;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private Call call;

    public RequestHandle(BaseRequest builder) {
        this.builder = builder;
    }

    private Request createRequest(ResponseCallback callback) {
        return builder.buildCall(callback);
    }

    public Call execute(ResponseCallback callback) {
        request = createRequest(callback);

        // If any timeout is positive, the others fall back to 10000 ms. For example, readTimeout
        // 30000 alone gives connect 10000, read 30000 and write 10000. When all are zero, the
        // shared client is used unchanged.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            connectTimeout = connectTimeout <= 0 ? 10 * 1000 : connectTimeout;
            readTimeout = readTimeout <= 0 ? 10 * 1000 : readTimeout;
            writeTimeout = writeTimeout <= 0 ? 10 * 1000 : writeTimeout;

            // newBuilder starts from the shared client's configuration, so only these three
            // timeouts differ.
            OkHttpClient.Builder newBuilder = HttpManager.getInstance().getClient().newBuilder();
            newBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            newBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            newBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            client = newBuilder.build();
        } else {
            client = HttpManager.getInstance().getClient();
        }
        call = client.newCall(request);

        return call;
    }

    /**
     * execute must run first because it sets request, which onBefore receives, and call.
     */
    public void enqueue(final ResponseCallback callback) {
        execute(callback);
        if (callback != null) {
            callback.onBefore(request);
        }
        HttpManager.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }
}
