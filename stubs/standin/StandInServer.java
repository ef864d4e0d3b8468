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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's back-end servers (domain config, accounts and login, task reports, the
 * trusteeship API), which can't be had here: a plain JDK HTTP server on 127.0.0.1 and a free port.
 * Users, sessions and codes live in its memory. Each area's endpoints are in its own Routes class.
 */
public class StandInServer {

    /** A user of the app; a guest has no phone. */
    public static class User {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String phone;
        public String passwd;
        public String inviteCode;
    }

    /** One request's handler: returns the reply body (JSON or HTML). */
    public interface Route {
        String handle(Request request) throws IOException;
    }

    /** A parsed request, and the reply's headers. */
    public static class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public String contentType = "application/json;charset=utf-8";
        public int status = 200;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("content-type");
            String body = readBody(exchange.getRequestBody());
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            this.body = body;
            String cookie = exchange.getRequestHeaders().getFirst("cookie");
            if (cookie != null) {
                for (String item : cookie.split(";")) {
                    int eq = item.indexOf('=');
                    if (eq > 0) cookies.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
                }
            }
        }

        public final String body;

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void addHeader(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Session (the OD cookie) to its user. */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** Users that have a phone, by phone. */
    public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        AppRoutes.install(this);
        TaskRoutes.install(this);
        TrusteeshipRoutes.install(this);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, by the host name that the cookie domain matches. */
    public String url() {
        return "http://" + cookieDomain() + ":" + http.getAddress().getPort();
    }

    public String cookieDomain() {
        return "localhost";
    }

    /** Registers a handler for one exact path, e.g. "GET /belnelia/newUser". */
    public void route(String methodAndPath, Route route) {
        routes.put(methodAndPath, route);
    }

    /** Makes a session for the user and returns it. */
    public String newSession(User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    /** The user of the request's OD cookie, or null. */
    public User sessionUser(Request request) {
        String od = request.cookies.get("OD");
        return od == null ? null : sessions.get(od);
    }

    /** Sets the OD cookie for the cookie domain, as the app's LoginManager.saveCookie reads it. */
    public void setSessionCookie(Request request, String session) {
        request.addHeader("Set-Cookie", "OD=" + session + "; Domain=" + cookieDomain() + "; Path=/");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) {
                route = routes.get(exchange.getRequestMethod() + " " + path.replaceAll("/[^/]+(/[^/]+)$", "/*$1"));
            }
            byte[] reply;
            int status;
            Request request = new Request(exchange);
            if (route == null) {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                reply = route.handle(request).getBytes(StandardCharsets.UTF_8);
                status = request.status;
                exchange.getResponseHeaders().set("Content-Type", request.contentType);
            }
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
