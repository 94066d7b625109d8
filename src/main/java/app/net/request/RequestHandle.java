package app.net.request;

import app.net.HttpClients;
import app.net.callback.RequestCallback;

import c.a0;
import c.x;

import java.util.concurrent.TimeUnit;

public class RequestHandle {

    private BaseRequest builder;
    private a0 request;
    private x client;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private c.e_2 call;

    public RequestHandle(BaseRequest builder) {
        this.builder = builder;
    }

    private a0 createRequest(RequestCallback callback) {
        return builder.buildCall(callback);
    }

    /**
     * The request is rebuilt on every call, so body() and wrapBody run again.
     */
    public c.e_2 execute(RequestCallback callback) {
        request = createRequest(callback);

        // If any timeout is set, the unset ones default to 10 000 ms and a separate client is
        // derived from the shared one. The defaults are written back into the fields.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            connectTimeout = connectTimeout <= 0 ? 10 * 1000 : connectTimeout;
            readTimeout = readTimeout <= 0 ? 10 * 1000 : readTimeout;
            writeTimeout = writeTimeout <= 0 ? 10 * 1000 : writeTimeout;

            x.b_2 newBuilder = HttpClients.getInstance().getClient().r();
            newBuilder.e(connectTimeout, TimeUnit.MILLISECONDS);
            newBuilder.f(readTimeout, TimeUnit.MILLISECONDS);
            newBuilder.b(writeTimeout, TimeUnit.MILLISECONDS);
            client = newBuilder.a();
        } else {
            // With no timeouts set, the shared client is used as is.
            client = HttpClients.getInstance().getClient();
        }
        call = client.s(request);

        return call;
    }

    public void enqueue(final RequestCallback callback) {
        // execute runs first, so request is built before onBefore receives it.
        execute(callback);
        if (callback != null) {
            callback.onBefore(request);
        }
        HttpClients.getInstance().execute(this, callback);
    }

    public c.e_2 getCall() {
        return call;
    }
}
