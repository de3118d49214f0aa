package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTPS server on this machine
 * (JDK com.sun.net.httpserver) with a self-signed certificate made by keytool
 * (scripts/android-build.sh writes target/stub-server.jks). Runs and tests trust it through
 * javax.net.ssl.trustStore. Each endpoint works from the request and the files under
 * stubs/server/data; every request is kept in {@link #received} for tests to read.
 * Start: {@code java -cp target/classes server.StubServer [port]}, or {@link #start(int)} in-process.
 */
public class StubServer {

    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** One request: its path, its query and form parameters merged, its cookies and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final byte[] body;
        /** The answer's HTTP status, 200 unless a handler sets another. */
        public int status = 200;
        /** A file to answer with instead of the handler's text, when a handler sets one. */
        public byte[] file;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void setCookie(String name, String value) {
            exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }

        private static void parse(String query, Map<String, String> into) throws Exception {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();
    public Backend backend;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpsServer http;
    final File data;

    private StubServer(int port) throws Exception {
        String keystore = System.getProperty("stub.keystore", "target/stub-server.jks");
        data = new File(System.getProperty("stub.data", "stubs/server/data"));
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::serve);
    }

    /** Starts the server on this machine; port 0 takes a free one. */
    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.backend = new Backend(server);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's setting points at. */
    public String baseUrl() {
        return "https://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves a path; returns the handler it had before. */
    public Handler route(String path, Handler handler) {
        return routes.put(path, handler);
    }

    /** The requests received for a path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> list = new java.util.ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    String readData(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            received.add(request);
            Handler handler = routes.get(request.path);
            String body;
            if (handler == null) {
                request.status = 404;
                body = "{\"status\":404,\"msg\":\"no such endpoint\"}";
            } else {
                body = handler.handle(request);
            }
            int status = request.status;
            byte[] bytes = request.file != null ? request.file : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", request.file != null ? "application/octet-stream"
                    : (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stub server listening on " + server.baseUrl());
    }
}
