// Stand-in for the media-service servers (API config, channel list, APK and SCE upgrade checks,
// plugin list, posters, downloads and live streams), which can't be had here. It serves what
// media-service.json holds and answers upgrade checks from the version the request sends. The app
// reaches it through its own setting: AppConfig.proxyEnabled plus this JVM's HTTP proxy pointed
// at this server (useAsProxy), so no named host or IP address is ever called. "answers" in the data
// makes a host answer an HTTP code, "bad" (a body that is not the API's) or "close" (no answer).
package server;

import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class MediaServiceServer {
    public final JSONObject data;
    public final HttpServer server;
    /** The last request's headers for each path. */
    public final Map<String, Headers> received = new ConcurrentHashMap<>();

    public MediaServiceServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("media-service.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = MediaServiceServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    final void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        received.put(path, exchange.getRequestHeaders());
        Map<String, String> query = query(uri.getRawQuery());
        try {
            String answer = data.getJSONObject("answers").optString(String.valueOf(uri.getHost()), null);
            if ("close".equals(answer)) {
                exchange.close();
            } else if ("bad".equals(answer)) {
                send(exchange, 200, "text/html", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8));
            } else if (answer != null) {
                send(exchange, Integer.parseInt(answer), "text/plain", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/v24/apiConfig")) {
                send(exchange, 200, "application/x-protobuf", apiConfig(data.getJSONObject("apiConfig")));
            } else if (path.equals("/api/v24/channels")) {
                sendJson(exchange, data.getJSONObject("channels"));
            } else if (path.equals("/api/v1/upgrade")) {
                sendJson(exchange, upgrade(data.getJSONObject("apk"), query, "hoteltv"));
            } else if (path.equals("/api/v1/plugin") && "sce".equals(query.get("module"))) {
                sendJson(exchange, upgrade(data.getJSONObject("sce"), query, "libsce"));
            } else if (path.equals("/api/v1/plugin")) {
                sendJson(exchange, new JSONObject().put("plugins", data.getJSONArray("plugins")));
            } else if (path.startsWith("/download/")) {
                // A download's body here is only its own name after /download/, such as the bytes
                // of "hoteltv-5", not the file a real server would send.
                send(exchange, 200, "application/octet-stream", path.substring(10).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/posters/")) {
                send(exchange, 200, "image/png", resource(path.substring(9)));
            } else if (path.startsWith("/live/") && contains(data.getJSONArray("streams"), path.substring(6))) {
                live(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A newer version than the request's version_code is answered with its download URL; else with
     * the request's own version.
     */
    static JSONObject upgrade(JSONObject latest, Map<String, String> query, String file) throws JSONException {
        int asked = Integer.parseInt(query.getOrDefault("version_code", "0"));
        int version = latest.getInt("version_code");
        if (version <= asked) {
            return new JSONObject().put("version_code", asked);
        }
        JSONObject answer = new JSONObject(latest.toString());
        return answer.put("url", "http://api.media-service.example/download/" + file + "-" + version);
    }

    static byte[] apiConfig(JSONObject config) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, config.getInt("status"));
        JSONObject hosts = config.getJSONObject("hosts");
        for (Iterator<String> keys = hosts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject host = hosts.getJSONObject(key);
            ByteArrayOutputStream valueBytes = new ByteArrayOutputStream();
            CodedOutputStream value = CodedOutputStream.newInstance(valueBytes);
            value.writeString(1, host.getString("host"));
            value.writeInt32(2, host.getInt("status"));
            value.flush();
            ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
            CodedOutputStream entry = CodedOutputStream.newInstance(entryBytes);
            entry.writeString(1, key);
            entry.writeByteArray(2, valueBytes.toByteArray());
            entry.flush();
            out.writeByteArray(2, entryBytes.toByteArray());
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * A live stream: data keeps coming until the player goes away.
     */
    static void live(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            // Unlike a real live source, this one ends: 600 zero-filled 188-byte writes, one per
            // 100 ms, run about a minute and then the body closes.
            for (int i = 0; i < 600; i++) {
                out.write(new byte[188]);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Vary", "Accept-Encoding");
        exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
