package app.net.request;

import app.http.HttpManager;
import app.http.callback.ResponseCallback;

class UploadProgressListener implements ProgressRequestBody.ProgressListener {

    final ResponseCallback callback;

    UploadProgressListener(MultipartRequest request, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(long bytesWritten, long contentLength) {
        // Each event is posted to the HttpManager handler, so callback.onProgress runs on that
        // handler's thread, not on the thread writing the body.
        HttpManager.getInstance().getHandler().post(new ProgressRunnable(this, bytesWritten, contentLength));
    }
}
