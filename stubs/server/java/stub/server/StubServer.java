/*
 * Stand-in for the app's server: a small HTTP server on a loopback port that answers the app's POST form
 * actions (<base>/<Action>.ashx) with the JSON the app reads ({code, des, result, ...}), from data it keeps in
 * memory. Reference data lives beside it in stubs/server/data. Run alone (see README) or in-process by tests.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.storage.UploadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One server action: the form fields in, the JSON answer out. */
    public interface Action {
        JSONObject handle(Request request);
    }

    /** The posted form of one call. */
    public static class Request {
        public final String action;
        public final Map<String, String> params;

        Request(String action, Map<String, String> params) {
            this.action = action;
            this.params = params;
        }

        public String str(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int num(String key) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public final Store store = new Store();
    private final Map<String, Action> actions = new ConcurrentHashMap<>();
    /** Files served by GET /files/<name> (e.g. the update package). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    public StubServer() {
        // each part of the app registers its actions here
        MemberActions.register(this);
        SelfCheckActions.register(this);
        IndicatorActions.register(this);
        AccountActions.register(this);
        AppActions.register(this);
        MessageActions.register(this);
        RecordActions.register(this);
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    public static JSONObject answer(int code, String des) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("des", des);
        return json;
    }

    public static JSONObject ok(Object result) {
        JSONObject json = answer(1, "");
        json.put("result", result);
        return json;
    }

    /**
     * Serves a picture the app uploaded (the Qiniu stand-in keeps it under its key in UploadManager.folder) as
     * files/<key>, and the same bytes as its thumbnail files/<key><suffix>; answers the thumbnail's URL.
     */
    public String publish(String key, String thumbSuffix) {
        File file = new File(UploadManager.folder, key);
        if (!files.containsKey(key) && file.isFile()) {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                files.put(key, bytes);
                files.put(key + thumbSuffix, bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl() + "files/" + key + thumbSuffix;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** What the app's base-URL setting (shared_key_serverappweb) must hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("files/")) {
            body = files.get(path.substring(6));
            type = "application/octet-stream";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } else {
            String action = path.endsWith(".ashx") ? path.substring(0, path.length() - 5) : path;
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            Action handler = actions.get(action);
            JSONObject json;
            if (handler == null) {
                json = answer(0, "未知的接口：" + action);
            } else {
                synchronized (store) {
                    json = handler.handle(new Request(action, params));
                }
            }
            body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server stand-in at " + server.baseUrl());
    }
}
