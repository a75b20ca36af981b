/*
 * Stand-in for the outside HTTP services the project calls (the ad, notification and offer-wall
 * server, the game's billing server, the promo ad server, the country lookup, the ad-list file,
 * the core's analytics endpoint). One small HTTP server on 127.0.0.1; each part's routes answer
 * the paths its code calls, built from the request.
 *
 * While it runs, http and https URLs for any other host are sent to it (see RedirectHandler):
 * "http://host.example/a/b?c" arrives here as "/host.example/a/b?c". The hosts the code names are
 * never called.
 */
package standin;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Answers one request; {@code path} is "host/path" without the query. */
    public interface Route {
        void answer(Request request) throws IOException;
    }

    /** One request as it reached the server. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(HttpExchange exchange, String path, Map<String, String> query, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query parameters, then the form fields of the body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : parse(bodyText()).get(name);
        }

        public void send(int code, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void send(int code, String text) throws IOException {
            send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each request seen, as "METHOD host/path?query". */
    public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /** Bodies of the requests seen, by the same index as {@link #seen}. */
    public static final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    /** Forgets the requests seen so far. */
    public static void forget() {
        synchronized (seen) {
            seen.clear();
            bodies.clear();
        }
    }

    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once and sends other hosts' http(s) URLs to it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StandInServer::dispatch);
            server.start();
            System.setProperty(RedirectHandler.PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
            RedirectHandler.install();
            installRoutes();
        }
        return server.getAddress().getPort();
    }

    /** The base URL of this server, such as "http://127.0.0.1:4321". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + start();
    }

    /** Routes of each part; a request goes to the route with the longest matching prefix. */
    private static void installRoutes() {
        CoreRoutes.install();
        PokktRoutes.install();
        HubRoutes.install();
        BillingRoutes.install();
        AdRoutes.install();
    }

    public static synchronized void route(String hostAndPathPrefix, Route route) {
        routes.put(hostAndPathPrefix, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        String path = raw.startsWith("/") ? raw.substring(1) : raw;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        String line = exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
        synchronized (seen) {
            seen.add(line);
            bodies.add(new String(body, StandardCharsets.UTF_8));
        }
        Route best = null;
        int bestLength = -1;
        synchronized (StandInServer.class) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        Request request = new Request(exchange, path, parse(rawQuery), body);
        try {
            if (best == null) {
                request.send(404, "no stand-in answers " + path);
            } else {
                best.answer(request);
            }
        } catch (RuntimeException e) {
            request.send(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Parses "a=1&b=2" (URL-encoded) into a map. */
    public static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
