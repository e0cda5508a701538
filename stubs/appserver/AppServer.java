/*
 * Stand-in for the app's own server (the "https://api.example/" + "*.ashx" API, the file storage
 * that uploads go to, the crash report address and the web pages the app opens), written for
 * this project. It runs in the test or start JVM on 127.0.0.1 and keeps its data in memory.
 * start() points the app at it by setting the system property "album.server" that
 * HttpUtils.host reads.
 * Each area of the API is a class in this package that registers its endpoints in its constructor.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AppServer {

    /** The same salt and joining as the app's SignUtils. */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static final String SETTING = "album.server";

    /** One API call: the form fields in, a reply out. */
    public interface Endpoint {
        Reply handle(Map<String, String> form) throws Exception;
    }

    /** A refused call: its code and message go back in the reply. */
    public static final class Fail extends Exception {
        final int code;

        public Fail(int code, String des) {
            super(des);
            this.code = code;
        }
    }

    /** The reply envelope every endpoint answers with: {code, des, result, ext, ext1..ext6}. */
    public static final class Reply {
        int code = 1;
        String des = "";
        Object result;
        final Map<String, Object> ext = new LinkedHashMap<>();

        public static Reply ok(Object result) {
            Reply r = new Reply();
            r.result = result;
            return r;
        }

        public static Reply ok(Object result, String des) {
            Reply r = ok(result);
            r.des = des;
            return r;
        }

        /** ext(0, v) sets "ext", ext(1, v) sets "ext1", and so on. */
        public Reply ext(int i, Object value) {
            ext.put(i == 0 ? "ext" : "ext" + i, value);
            return this;
        }

        String toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("des", des);
            if (result != null) {
                m.put("result", result);
            }
            m.putAll(ext);
            return JSON.toJSONString(m);
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> paths = new ConcurrentHashMap<>();
    public final Accounts accounts;
    public final AccountApi accountApi;
    public final ProfileApi profile;
    public final Vault vault = new Vault();
    public final FolderApi folders;
    public final StorageApi storage;
    public final NoteApi notes;
    /** Crash reports the app sent to ErrorLog.ashx. */
    public final java.util.List<Map<String, String>> crashReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        accounts = new Accounts(this);
        accountApi = new AccountApi(this);
        folders = new FolderApi(this);
        storage = new StorageApi(this);
        profile = new ProfileApi(this);
        notes = new NoteApi(this);
        new Pages(this);
        register("ErrorLog.ashx", form -> {
            crashReports.add(form);
            return Reply.ok(null);
        });
    }

    /** Starts a server with empty data and points the app at it. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.http.start();
        System.setProperty(SETTING, server.url());
        return server;
    }

    public void stop() {
        System.clearProperty(SETTING);
        http.stop(0);
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** A handler for every request whose path starts with prefix (file storage and the like). */
    void registerPath(String prefix, HttpHandler handler) {
        paths.put(prefix, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
            if (endpoint == null) {
                for (Map.Entry<String, HttpHandler> e : paths.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        e.getValue().handle(ex);
                        return;
                    }
                }
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Reply reply;
            try {
                reply = endpoint.handle(form);
            } catch (Fail f) {
                reply = new Reply();
                reply.code = f.code;
                reply.des = f.getMessage();
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** md5(salt + parts...), as the app's SignUtils.sign. */
    public static String sign(String... parts) {
        StringBuilder sb = new StringBuilder(SIGN_SALT);
        for (String p : parts) {
            sb.append(p);
        }
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Refuses the call unless form's "token" is sign() of the named fields' values, in order. */
    static void checkToken(Map<String, String> form, String... fields) throws Fail {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = form.getOrDefault(fields[i], "");
        }
        if (!sign(values).equals(form.get("token"))) {
            throw new Fail(-1, "token error");
        }
    }
}
