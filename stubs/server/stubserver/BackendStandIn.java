/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement on the JDK's HTTP
 * server with in-memory state, for the endpoints the app's jobs call. Answers are computed from what the app
 * sent (wire format: {"status":0,"data":…} or {"status":n,"error":{"code":n,"msg":…}}; status 2 = signed out).
 * The app reaches it with no code change: the "debug" preferences' "dev" flag selects the dev host, and the
 * JVM's http proxy settings (pointAppHere) send that host to this server's loopback port.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendStandIn {

    /** One request as the app sent it. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body = new byte[0];
        public Store.User user;
        /** Set-Cookie value to answer with (sign-in). */
        public String setCookie;

        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public List<String> list(String name) {
            List<String> v = params.get(name);
            if (v == null) v = params.get(name + "[]");
            return v == null ? new ArrayList<String>() : v;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public Store.User requireUser() {
            if (user == null) throw new ApiError(2, "请先登录");
            return user;
        }
    }

    /** An error answer: status and error.code are the code. */
    public static class ApiError extends RuntimeException {
        public final int code;
        /** Data answered with the error (the app reads it from the error), or null. */
        public JsonNode data;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Store store = new Store();
    /** The push broker, once started (startWithBroker). */
    public PushBroker broker;
    private HttpServer server;

    public BackendStandIn() {
        Endpoints.registerAll(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts the MQTT broker (free loopback port) and this server on the given port (0 = free one). */
    public int startWithBroker(int port) throws IOException {
        broker = new PushBroker(store);
        broker.start(0);
        return start(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (broker != null) broker.stop();
    }

    /** Sends the app's http traffic (its dev host) to this server. */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        // the app's https hosts (the group QR host) come here too: as http, which the proxy above sends here
        if (!httpsHere) {
            httpsHere = true;
            try {
                java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
                    @Override
                    protected java.net.URLConnection openConnection(java.net.URL u) throws IOException {
                        return new java.net.URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                    }
                });
            } catch (Error alreadySet) {
                // another sandbox of this JVM set it
            }
        }
    }

    private static boolean httpsHere;

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            int app = path.indexOf("/app/");
            req.path = (app >= 0 ? path.substring(app + 5) : path).replaceAll("^[/\\s]+", "").replaceAll("/+$", "");
            req.headers = ex.getRequestHeaders();
            req.body = readAll(ex.getRequestBody());
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            String type = req.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(req.body, StandardCharsets.UTF_8), req.params);
            } else if (type != null && type.contains("boundary=")) {
                Multipart.parse(type, req.body, req.params, req.files);
            }
            Handler handler = findRoute(req.path);
            if (handler == null) throw new ApiError(404, "no such endpoint: " + req.path);
            Object data;
            synchronized (store) {
                req.user = store.userByCookie(req.header("Cookie"));
                data = handler.handle(req);
            }
            if (data instanceof byte[]) {
                byte[] raw = (byte[]) data;
                ex.getResponseHeaders().add("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, raw.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw);
                }
                return;
            }
            ObjectNode node = JSON.createObjectNode();
            node.put("status", 0);
            node.set("data", data == null ? JSON.createObjectNode() : JSON.valueToTree(data));
            answer = node;
            if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        } catch (ApiError e) {
            if (e.code == 404) System.out.println("[stand-in] " + e.getMessage());
            answer = error(e.code, e.getMessage());
            if (e.data != null) ((ObjectNode) answer).set("data", e.data);
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(500, String.valueOf(e));
        }
        byte[] out = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler findRoute(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        // a path with a trailing id (secret/user/information/{uid}, sys_notification/{id})
        int slash = path.lastIndexOf('/');
        return slash > 0 ? routes.get(path.substring(0, slash) + "/{}") : null;
    }

    private static JsonNode error(int code, String msg) {
        ObjectNode node = JSON.createObjectNode();
        node.put("status", code);
        ObjectNode err = node.putObject("error");
        err.put("code", code);
        err.put("msg", msg);
        return node;
    }

    static void parseQuery(String query, Map<String, List<String>> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java stubserver.BackendStandIn [port]. */
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        int port = backend.startWithBroker(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("backend stand-in on 127.0.0.1:" + port + ", push broker " + backend.broker.uri());
    }
}
