package com.belvinia.mifengapp.mifeng.testing;

import android.content.Context;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.network.server.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server the app's dev hosts are sent to through the JVM's http proxy settings; it
 * answers each path with the body set for it and keeps the last request body per path.
 */
public class LocalBackend {

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, String> received = new ConcurrentHashMap<>();

    public LocalBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                received.put(path, body.toString("UTF-8"));
                String answer = answers.get(path);
                byte[] bytes = (answer == null ? "{\"status\":0,\"data\":{}}" : answer).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "test");
        }
        MainApplication.getInstance().getSharedPreferences("debug", Context.MODE_PRIVATE)
                .edit().putBoolean("dev", true).commit();
        ServerConfig.getInstance().setDevMode(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void answer(String path, String body) {
        answers.put(path, body);
    }

    /** Runs the main looper until path has been requested or the time is up. */
    public String awaitRequest(String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!received.containsKey(path) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return received.get(path);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
