/*
 * Stand-in for the game's servers (LINE Game platform, LAN notice, billing gateway, collectors, promotion): one small
 * server on 127.0.0.1, ports 11000 and 80 (HTTP) and 443 (HTTPS, key pair in stubs/tls/server.p12, whose certificate
 * names localhost and each host of stubs/hosts; the JVM trusts it through stubs/tls/truststore.p12). Each area
 * registers its endpoints in registerAreas(); the answers are computed from the requests and the state that the
 * endpoints keep in memory. Every request is recorded so that a test or an example can read what arrived.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One received request. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;
        /** groups of the route's pattern that matched the path */
        public final List<String> groups = new ArrayList<>();

        Request(String method, String host, String path, Map<String, String> query, Map<String, List<String>> headers,
                String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** the first value of a header, looked up regardless of case */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** the form fields of an application/x-www-form-urlencoded body */
        public Map<String, String> form() {
            return parseQuery(body);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An answer. */
    public static final class Reply {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, body).header("Content-Type", "application/json; charset=UTF-8");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Endpoint endpoint;

        Route(String method, Pattern path, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
        }
    }

    private static StubServer instance;

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls hand back the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer server = new StubServer();
            server.registerAreas();
            try {
                server.listen();
            } catch (Exception e) {
                server.stop();
                throw new IllegalStateException("the stand-in server could not start", e);
            }
            instance = server;
        }
        return instance;
    }

    private void registerAreas() {
        // each area of the stand-in adds its endpoints here
        NeloEndpoints.register(this);
        GameEndpoints.register(this);
        BillingEndpoints.register(this);
        NoticeEndpoints.register(this);
        PromotionEndpoints.register(this);
        GrowthyEndpoints.register(this);
    }

    /** Routes requests whose method is the given one (null: any) and whose path matches the regular expression. */
    public void route(String method, String pathRegex, Endpoint endpoint) {
        routes.add(new Route(method, Pattern.compile(pathRegex), endpoint));
    }

    /** What has arrived so far, oldest first. */
    public List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** The requests received on paths that match the regular expression. */
    public List<Request> received(String pathRegex) {
        List<Request> result = new ArrayList<>();
        for (Request request : received) {
            if (Pattern.compile(pathRegex).matcher(request.path).find()) {
                result.add(request);
            }
        }
        return result;
    }

    public void clearReceived() {
        received.clear();
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = this::serve;
        for (int port : new int[] {11000, 80}) {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            servers.add(http);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        servers.add(https);
        for (HttpServer server : servers) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/tls/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
                exchange.getRequestURI().getPath(), parseQuery(exchange.getRequestURI().getRawQuery()),
                new LinkedHashMap<>(exchange.getRequestHeaders()), read(exchange.getRequestBody()));
            received.add(request);
            reply = dispatch(request);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(request.path);
            if ((route.method == null || route.method.equalsIgnoreCase(request.method)) && matcher.find()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    request.groups.add(matcher.group(i));
                }
                return route.endpoint.handle(request);
            }
        }
        return new Reply(404, "no endpoint for " + request.method + " " + request.path);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
