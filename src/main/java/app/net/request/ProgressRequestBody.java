package app.net.request;

import c.b0;
import c.v;

import d.c_2;
import d.d_2;
import d.g;
import d.l;
import d.r;

import java.io.IOException;

/**
 * Reports the running byte count to listener while delegate writes; b() is passed through
 * unchanged.
 */
public class ProgressRequestBody extends b0 {
    protected b0 delegate;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public ProgressRequestBody(b0 delegate,  ProgressListener
            listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long a() {
        try {
            return delegate.a();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public v b() {
        return delegate.b();
    }

    @Override
    public void g(d_2 sink) throws IOException {
        // A fresh CountingSink on every call, so the count restarts at zero if this body is
        // written again.
        countingSink = new CountingSink(sink);
        d_2 bufferedSink = l.a(countingSink);
        delegate.g(bufferedSink);
        // Flushing after delegate.g makes bytes still held in bufferedSink pass through
        // countingSink and get counted.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    protected final class CountingSink extends g {
        private long bytesWritten = 0;

        public CountingSink(r delegate) {
            super(delegate);
        }

        @Override
        public void e(c_2 source, long byteCount) {
            // Counted only after super.e returns; if it throws, bytesWritten is unchanged and no
            // progress is reported.
            super.e(source, byteCount);
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, ProgressRequestBody.this.a());
        }
    }
}
