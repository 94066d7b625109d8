/*
 * Hands out request builders through static factories, and execute enqueues a handle's OkHttp call
 * and delivers the result to a ResponseCallback on the main thread. Every constructor stores
 * itself in instance, so the newest manager replaces the older one. getInstance creates a manager
 * with a default client only when none exists. On success, the body is read whole on OkHttp's
 * thread and the response is closed before the callback runs.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;

import app.http.builder.BodyRequestBuilder;
import app.http.builder.FormRequestBuilder;
import app.http.builder.GetRequestBuilder;
import app.http.callback.ResponseCallback;
import app.net.request.RequestHandle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs RequestHandles on one shared client: the one the last constructor was given. Results are
 * delivered on the main looper.
 */
public class HttpManager {

    private static HttpManager instance;
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread
     * created this manager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpManager(OkHttpClient client) {
        this.client = client;
        // Earlier managers keep their own client, but getInstance no longer returns them.
        instance = this;
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            // The constructor assigns instance, so nothing is assigned here.
            new HttpManager(new OkHttpClient());
        }
        return instance;
    }

    public static GetRequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static FormRequestBuilder form() {
        return new FormRequestBuilder();
    }

    /**
     * put, delete and patch share one builder and differ only in the method string.
     */
    public static BodyRequestBuilder put() {
        return new BodyRequestBuilder("PUT");
    }

    public static BodyRequestBuilder delete() {
        return new BodyRequestBuilder("DELETE");
    }

    public static BodyRequestBuilder patch() {
        return new BodyRequestBuilder("PATCH");
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Enqueues the handle's call; the body is read on OkHttp's thread.
     */
    public void execute(RequestHandle handle, final ResponseCallback callback) {
        handle.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendFailure(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // The body must be read here because the finally block closes the response
                    // before the posted callback runs. The callback uses response for status and
                    // headers and data for the body.
                    final byte[] data = response.body().bytes();
                    if (callback != null) {
                        handler.post(() -> callback.onResponse(call, response, data));
                    }
                } catch (IOException e) {
                    // A failed body read goes to onFailure instead of onResponse.
                    sendFailure(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * When the callback is null, the failure is dropped.
     */
    private void sendFailure(final Call call, final Exception e, final ResponseCallback callback) {
        if (callback != null) {
            handler.post(() -> callback.onFailure(call, e));
        }
    }
}
