// Stand-in for the DIAS sign-in service and the E-Lab Navigator REST API: one local HTTP server (JDK httpserver)
// that tests and the launcher start on 127.0.0.1; hosts are told apart by path only. Data: stubs/resources/stubdata.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String API = "/PROD/elab-navigator/v1/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private final ExecutorService mPool;
    private final Dias mDias;
    private final ElabApi mApi;
    private volatile int mApiStatus;

    private StubServer(int port) throws IOException {
        mDias = new Dias(load("users.json"));
        mApi = new ElabApi(load("elab.json"));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mPool);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** Binds 127.0.0.1 on a free port and serves until {@link #stop()}. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    /** {@code http://127.0.0.1:<port>}, the value for the system property {@code elab.server.url}. */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mPool.shutdownNow();
    }

    /** Lets every access token issued so far expire, so the next API call gets 401 and the app renews. */
    public void expireAccessTokens() {
        mDias.expireAll();
    }

    /** Answers every API call with this error status, as a failing server would; 0 serves them again. */
    public void failApi(int status) {
        mApiStatus = status;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server (DIAS + E-Lab Navigator API) at " + server.url());
        System.out.println("Sign in: " + server.url() + "/global/in/YOUR_DIAS_CLIENT_ID as one of "
                + server.mDias.userNames());
        System.out.println("API: " + server.url() + API + "  (headers access_token, apikey); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    private static JsonObject load(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) {
                throw new IOException("stubdata/" + name + " is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            if (req.path.startsWith("/global/in/") || req.path.startsWith("/api/oauth/")) {
                res = mDias.handle(req);
            } else if (req.path.startsWith(API) && mApiStatus != 0) {
                res = Res.json(mApiStatus, Res.msg("Server error"));
            } else if (req.path.startsWith(API)) {
                Dias.User user = mDias.userFor(req.header("access_token"));
                String apiKey = req.header("apikey");
                if (user == null || apiKey == null || apiKey.trim().isEmpty()) {
                    res = Res.json(401, Res.msg("Unauthorized"));
                } else {
                    res = mApi.handle(req, req.path.substring(API.length()), user.customerId());
                }
            } else {
                res = Res.json(404, Res.msg("No such resource: " + req.path));
            }
        } catch (RuntimeException e) {
            res = Res.json(500, Res.msg(e.toString()));
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (res.body.length == 0) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    /** One request: method, path, decoded query parameters, headers and the body text. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        private final HttpExchange mEx;

        Req(HttpExchange ex) throws IOException {
            mEx = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getRawPath();
            query = params(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v.trim();
        }

        String header(String key) {
            return mEx.getRequestHeaders().getFirst(key);
        }

        String host() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1");
        }

        static Map<String, String> params(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.putIfAbsent(decode(key), decode(value));
            }
            return map;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    /** One response: status, content type, body and extra headers. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, Object value) {
            byte[] body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
            return new Res(status, "application/json; charset=utf-8", body);
        }

        static Res html(int status, String html) {
            return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Res pdf(String fileName, byte[] pdf) {
            Res res = new Res(200, "application/pdf", pdf);
            res.headers.put("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            return res;
        }

        static Res empty(int status) {
            return new Res(status, "text/plain", new byte[0]);
        }

        static Res redirect(String location) {
            Res res = empty(302);
            res.headers.put("Location", location);
            return res;
        }

        static Map<String, Object> msg(String message) {
            return obj("message", message);
        }

        /** An ordered JSON object from key, value, key, value... */
        static Map<String, Object> obj(Object... kv) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                map.put((String) kv[i], kv[i + 1]);
            }
            return map;
        }
    }
}
