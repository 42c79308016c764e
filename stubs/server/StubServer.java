/*
 * Stand-in for the app's server (the hosts the code names: admin.loyalty.example, admin.service.example,
 * admin.packages.example, admin.example). A small HTTP server on loopback that answers every request the
 * app sends, with real logic kept in memory (Store). Each area of the app registers its routes from its
 * own *Routes class. start() sets the system property that points every URL of the app at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The one setting: the app's URLs point here when this system property is set. */
    public static final String PROPERTY = "belshare.server";

    /** One request: the path, the form fields and any uploaded files (multipart). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        Request(String path) { this.path = path; }
        public String get(String name) { String v = params.get(name); return v == null ? "" : v; }
    }

    /** A route answers a JSONObject or String (sent as JSON/text) or a Reply (bytes and type). */
    public interface Handler { Object handle(Request request) throws Exception; }

    public static final class Reply {
        final byte[] body; final String type;
        public Reply(byte[] body, String type) { this.body = body; this.type = type; }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store = new Store();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        // every area of the app adds its requests here
        CoreRoutes.register(this);
        VisitRoutes.register(this);
        PackageRoutes.register(this);
        ProfileRoutes.register(this);
        HomeRoutes.register(this);
        LookupRoutes.register(this);
        AuthRoutes.register(this);
        SignupRoutes.register(this);
    }

    /** Starts a server on a free loopback port and points the app at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); System.clearProperty(PROPERTY); }

    /** Registers a route by its path, e.g. "/Api/latest_version"; a path ending in "/" takes every file under it. */
    public void route(String path, Handler handler) { routes.put(path, handler); }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body; String type = "application/json; charset=utf-8"; int code = 200;
        try {
            Request request = parse(exchange);
            Handler handler = routes.get(request.path);
            if (handler == null) handler = routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
            if (handler == null) { code = 404; body = ("no route " + request.path).getBytes(StandardCharsets.UTF_8); type = "text/plain"; }
            else {
                Object out = handler.handle(request);
                if (out instanceof Reply) { body = ((Reply) out).body; type = ((Reply) out).type; }
                else body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500; body = String.valueOf(e).getBytes(StandardCharsets.UTF_8); type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form(query, request.params);
        byte[] data = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(data, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else if (data.length > 0) {
            form(new String(data, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] data, String boundary, Request request) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) request.files.put(name, bytes);
            else request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) at = head.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Keeps the server running for a person to use the app against it: prints its address. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }
}
