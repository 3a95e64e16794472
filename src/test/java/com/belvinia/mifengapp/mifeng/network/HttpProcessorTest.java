/*
 * Drives HttpProcessor against an in-process com.sun HttpServer on a free loopback port. The
 * JVM-wide http.proxyHost and http.proxyPort properties point plain http traffic at that server.
 * The server's handler picks a fixed reply body by the request path's suffix. Each test checks how
 * the body's status field becomes JsonResponse success, a status code and an error message. The
 * send helper dispatches with a callback, then pumps the Robolectric main looper until the
 * callback fires, and asserts that it ran on the main thread. setUp turns dev mode on and starts
 * the server before every test; tearDown stops the server and removes the proxy properties.
 */
package com.belvinia.mifengapp.mifeng.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request/response rules of HttpProcessor, against a local HTTP server that the dev host is sent
 * to through the JVM's http proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpProcessorTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no server or handler state carries from
     * one test to the next.
     */
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port, and backlog 0 takes the system default; the
        // chosen port is read back through getAddress when the proxy port is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" receives every path, and only path suffixes are matched, so whatever
        // base path the dev config puts in front of "t/ok" makes no difference.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body;
                if (path.endsWith("/t/ok")) {
                    // Echoes the raw query string in data.q, so a test can check how GET
                    // parameters were encoded; params {a: "b"} must arrive as "a=b".
                    body = "{\"status\":0,\"data\":{\"v\":1,\"q\":\"" + exchange.getRequestURI().getQuery() + "\"}}";
                } else if (path.endsWith("/t/auth")) {
                    body = "{\"status\":2}";
                } else if (path.endsWith("/t/err")) {
                    // A status other than 0 or 2 carries an error object; code 127 and msg "bad"
                    // are expected back as the response's status code and error message.
                    body = "{\"status\":1,\"error\":{\"code\":127,\"msg\":\"bad\"}}";
                } else if (path.endsWith("/t/slow")) {
                    try {
                        // Answers 1.5 s late so that a cancel issued right after dispatch reaches
                        // the request while it is still in flight.
                        Thread.sleep(1500);
                    } catch (InterruptedException ignored) {
                    }
                    body = "{\"status\":0,\"data\":{}}";
                } else {
                    // Any other path, such as t/garbage, gets a body that is not JSON, which
                    // drives the parse-error case.
                    body = "not json";
                }
                // The length is taken from the encoded bytes, not from the string's characters,
                // because Content-Length counts bytes and UTF-8 can use more than one byte per
                // character.
                byte[] bytes = body.getBytes("UTF-8");
                // The HTTP status is 200 for every reply, so every outcome these tests check comes
                // from the body alone.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the body stream completes the exchange; without it the client would wait
                // for more data.
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Sets http.agent only when it is absent, so an existing value is left alone.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "test");
        }
        // commit writes the flag synchronously, so it is already stored before ServerConfig
        // switches to dev mode.
        MainApplication.getInstance().getSharedPreferences("debug", Context.MODE_PRIVATE)
                .edit().putBoolean("dev", true).commit();
        ServerConfig.getInstance().setDevMode(true);
        // Runs any main-looper work that the setup steps above posted, before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the proxy properties so that later tests in the same JVM are not routed to a
        // server that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until ref is set or the time is up. */
    private static <T> T await(AtomicReference<T> ref, long millis) throws InterruptedException {
        // Returns null if the deadline passes. Each pass idles the main looper, so posted
        // callbacks can run, then sleeps 10 ms to give the worker thread time; 10000 ms allows
        // roughly 1000 passes.
        long end = System.currentTimeMillis() + millis;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Fails the test if no response arrives within 10 s, or if the callback ran off the main
     * thread.
     */
    private static JsonResponse send(HttpProcessor processor, ApiRequest request) throws InterruptedException {
        final AtomicReference<JsonResponse> result = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        processor.dispatchWithCallback(request, new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest r, JsonResponse response) {
                // The thread check is recorded inside the callback, because main-thread delivery
                // is itself one of the rules under test.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                result.set(response);
            }
        });
        JsonResponse response = await(result, 10000);
        assertNotNull("no result", response);
        assertTrue("result not on the main thread", onMain.get());
        return response;
    }

    @Test
    public void status0GivesDataOnMainThread() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("a", "b");
        JsonResponse response = send(HttpProcessor.getInstance(),
                new ApiRequest(ApiRequest.HttpMethod.GET, "t/ok", null, params));
        assertTrue(response.isSuccess());
        assertEquals(0, response.getStatusCode());
        assertEquals(1, response.getJsonData().get("v").asInt());
        assertEquals("a=b", response.getJsonData().get("q").asText());
    }

    @Test
    public void status2IsAuthenticationInvalid() throws Exception {
        JsonResponse response = send(HttpProcessor.getInstance(),
                new ApiRequest(ApiRequest.HttpMethod.POST, "t/auth", null, Collections.<String, Object>emptyMap()));
        assertFalse(response.isSuccess());
        assertEquals(JsonResponse.STATUS_AUTHENTICATION_INVALID, response.getStatusCode());
    }

    @Test
    public void otherStatusGivesServerErrorCodeAndMessage() throws Exception {
        JsonResponse response = send(HttpProcessor.getInstance(),
                new ApiRequest(ApiRequest.HttpMethod.POST, "t/err", null, Collections.<String, Object>emptyMap()));
        assertEquals(127, response.getStatusCode());
        assertEquals("bad", response.getErrMsg());
    }

    @Test
    public void unreadableAnswerIsParseError() throws Exception {
        JsonResponse response = send(HttpProcessor.getInstance(),
                new ApiRequest(ApiRequest.HttpMethod.GET, "t/garbage", null, Collections.<String, Object>emptyMap()));
        assertEquals(JsonResponse.STATUS_PARSE_ERROR, response.getStatusCode());
    }

    @Test
    public void offlineIsNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the test expects STATUS_NETWORK_OFFLINE, even though
        // the server would have answered t/ok normally.
        shadowOf(cm).setActiveNetworkInfo(null);
        JsonResponse response = send(HttpProcessor.getInstance(),
                new ApiRequest(ApiRequest.HttpMethod.GET, "t/ok", null, Collections.<String, Object>emptyMap()));
        assertEquals(JsonResponse.STATUS_NETWORK_OFFLINE, response.getStatusCode());
    }

    @Test
    public void registeredHandlerGetsResultsWithoutCallback() throws Exception {
        final AtomicReference<JsonResponse> result = new AtomicReference<>();
        HttpProcessor processor = HttpProcessor.getInstance();
        // The handler is registered under the request path "t/ok"; the dispatch below passes no
        // callback, so a result can only reach the test through this handler.
        processor.registerHandler("t/ok", new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                result.set(response);
            }
        });
        processor.dispatch(new ApiRequest(ApiRequest.HttpMethod.GET, "t/ok", "id", Collections.<String, Object>emptyMap()));
        assertNotNull(await(result, 10000));
    }

    @Test
    public void cancelledRequestDeliversNothing() throws Exception {
        final AtomicReference<JsonResponse> result = new AtomicReference<>();
        HttpProcessor processor = HttpProcessor.getInstance();
        processor.dispatchWithCallback(new ApiRequest(ApiRequest.HttpMethod.GET, "t/slow", "slow-1",
                Collections.<String, Object>emptyMap()), new HttpProcessor.ResultCallback() {
            @Override
            public void onResult(ApiRequest request, JsonResponse response) {
                result.set(response);
            }
        });
        // Cancels by the id given as the request's third constructor argument.
        processor.cancelTask("slow-1");
        // The server answers after 1.5 s and the wait lasts 3 s, so a result that was not
        // suppressed would have arrived in time and made this non-null.
        assertNull(await(result, 3000));
    }
}
