package app.http.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the outcome of a RequestHandle. onFailure and onResponse run on the main looper; the
 * body has already been read, so any status, 4xx and 5xx included, arrives at onResponse.
 */
public abstract class ResponseCallback {

    public void onBefore(Request request) {
    }

    public void onProgress(float progress) {
    }

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(Call call, Response response, byte[] data);
}
