package app.net.request;

import app.net.HttpClients;
import app.net.callback.RequestCallback;

class UploadProgressListener implements ProgressRequestBody.ProgressListener {

    final RequestCallback callback;

    UploadProgressListener(MultipartRequest request, RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(long bytesWritten, long contentLength) {
        // Each event is posted to the HttpClients handler, so callback.onProgress runs on that
        // handler's thread, not on the thread writing the body.
        HttpClients.getInstance().getHandler().post(new ProgressRunnable(this, bytesWritten, contentLength));
    }
}
