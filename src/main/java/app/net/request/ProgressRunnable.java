/*
 * Carries one progress event and, when run, reports it to the listener's callback as a float
 * fraction of the content length.
 */
package app.net.request;

class ProgressRunnable implements Runnable {
    final long bytesWritten;
    final long contentLength;
    final UploadProgressListener listener;

    ProgressRunnable(UploadProgressListener listener, long bytesWritten, long contentLength) {
        this.listener = listener;
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
    }

    @Override
    public void run() {
        // This is float division: 512 of 2048 gives 0.25. A contentLength of 0 gives Infinity or
        // NaN, and -1 gives a negative value.
        listener.callback.onProgress((bytesWritten * 1.0f) / contentLength);
    }
}
