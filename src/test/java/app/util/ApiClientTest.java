/*
 * Exercises ApiClient end to end against an in-process JDK HttpServer on a free local port. Each
 * test sends a request through ApiClient, and its callback records into result the looper it ran
 * on plus either the status and body or the exception. awaitResult then steps Robolectric's main
 * looper until that record appears. The server's handler keeps the last request's Authorization,
 * Content-Type and body in fields, so assertions can check both what left the client and what came
 * back. JUnit makes a fresh instance per test, and the loop test clears the fields by hand between
 * rounds.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.http.callback.ResponseCallback;
import app.http.request.Params;
import app.http.request.RequestParams;
import app.net.FileCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests built by ApiClient, sent to a local server, answered through the callback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String base;
    private String seenAuth;
    private String seenBody;
    private String seenType;
    /**
     * Null until a callback fires; element 0 is the callback's looper, followed by either the
     * exception, or the status code and then the body or the saved file.
     */
    private Object[] result;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenAuth = exchange.getRequestHeaders().getFirst("Authorization");
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seenType = exchange.getRequestHeaders().getFirst("Content-Type");
            // Path /fail answers 500 with a JSON error; any other path answers 200 with "saved "
            // and the query, so a GET of /menu.pdf?v=2 gets "saved v=2" and a request without a
            // query gets "saved null".
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] answer = (fail ? "{\"error\":\"E1\"}" : "saved " + exchange.getRequestURI().getQuery())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                result = new Object[]{Looper.myLooper(), e};
            }

            @Override
            public void onResponse(Call call, Response response, byte[] data) {
                result = new Object[]{Looper.myLooper(), response.code(), new String(data, StandardCharsets.UTF_8)};
            }
        };
    }

    private void awaitResult() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; idling the main looper in each round lets a
        // callback posted to it run.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result);
        // The callback must run on the main looper, not on the thread that did the network call.
        assertSame(Looper.getMainLooper(), result[0]);
    }

    private void send(ApiClient client, int method, String path) throws InterruptedException {
        Params headers = new Params();
        headers.add("Authorization", "Basic dXNlcjpwdw==");
        RequestParams params = new RequestParams();
        params.put("a", "getMenu");
        // The space and ampersand in this value show how each request method encodes form fields.
        params.put("l", "en & de");
        client.newRequestWithBody(method, base + path, headers, params, recorder());
        awaitResult();
    }

    @Test
    public void formPostCarriesFieldsAndBasicAuth() throws Exception {
        ApiClient client = new ApiClient();
        // as RequestManager sets its timeouts: the client is rebuilt from this builder
        client.getBuilder().readTimeout(5, TimeUnit.SECONDS);
        // Method code 1 is the form POST, as the test name puts it; its body encodes spaces as %20
        // and has no trailing separator.
        send(client, 1, "/api");
        assertEquals("Basic dXNlcjpwdw==", seenAuth);
        assertEquals("a=getMenu&l=en%20%26%20de", seenBody);
        assertEquals(200, result[1]);
    }

    @Test
    public void putDeleteAndPatchCarryHeadersAndFormBody() throws Exception {
        // Codes 2 to 4, which the test name gives as PUT, DELETE and PATCH; unlike the POST, these
        // encode spaces as + and end with a trailing &.
        for (int method = 2; method <= 4; method++) {
            seenAuth = null;
            // Cleared so that awaitResult waits for this round's callback rather than returning on
            // the previous one.
            result = null;
            send(new ApiClient(), method, "/api");
            assertEquals("Basic dXNlcjpwdw==", seenAuth);
            assertEquals("application/x-www-form-urlencoded; charset=utf-8", seenType);
            assertEquals("a=getMenu&l=en+%26+de&", seenBody);
        }
    }

    @Test
    public void failingStatusAndRefusedConnectionReachCallback() throws Exception {
        send(new ApiClient(), 1, "/fail");
        assertEquals(500, result[1]);
        assertEquals("{\"error\":\"E1\"}", result[2]);

        result = null;
        // With the server stopped the connection is refused, so onFailure puts the exception into
        // result[1].
        server.stop(0);
        send(new ApiClient(), 1, "/api");
        assertTrue(result[1] instanceof Exception);
    }

    @Test
    public void getWithCredentialsIsSavedByFileCallback() throws Exception {
        final File target = File.createTempFile("download", ".pdf");
        ApiClient client = new ApiClient();
        client.setCredentials("user", "pw");
        // Code 0 through newRequest is the GET; the credentials set above must produce the same
        // Authorization header that send passes explicitly.
        client.newRequest(0, base + "/menu.pdf?v=2", new FileCallback(target.getAbsolutePath(), target.getName()) {
            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                result = new Object[]{Looper.myLooper(), e};
            }

            @Override
            public void onResponse(Call call, Response response, File file) {
                result = new Object[]{Looper.myLooper(), response.code(), file};
            }
        });
        awaitResult();
        assertEquals("Basic dXNlcjpwdw==", seenAuth);
        assertEquals(target, result[2]);
        // FileCallback wrote the response body into the target file, so its content is the
        // server's answer to the query.
        assertEquals("saved v=2", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }
}
