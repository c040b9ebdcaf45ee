/*
 * Robolectric tests of the API layer. They cover the per-endpoint host and status that
 * ApiHostManager stores in shared preferences, request execution with its headers and cache, and
 * connection pool cleanup. Tests share the server's mutable data, so the constructor snapshots it
 * and the @After hook writes each saved key back. Most tests first wait for the config fetched at
 * application start, so that their own changes are not mixed into that fetch.
 */
package com.ralredor.hoteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.epg.ApiEndpoint;
import app.epg.ApiHostManager;
import app.epg.CommonUtil;
import app.epg.ConnectionPool;
import app.epg.HttpClientManager;
import app.epg.RealConnection;
import app.epg.Request;
import app.epg.Response;

import com.ralredor.hoteltv.main.LiveApplication;
import com.sun.net.httpserver.Headers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpApiTest extends LiveTestBase {
    static final String API = "http://api.media-service.example", CDN = "http://cdn.media-service.example";
    static final String PLUGIN = ApiEndpoint.API_PLUGIN_UPDATE.key, APK = ApiEndpoint.API_APK_UPDATE.key,
            CHANNELS = ApiEndpoint.API_CHANNELS.key;
    final JSONObject saved;

    public HttpApiTest() throws Exception {
        // The JSON string round trip makes a separate copy, so later edits to server.data do not
        // reach the snapshot.
        saved = new JSONObject(server.data.toString());
    }

    @After
    public void restoreData() throws Exception {
        for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Only keys present at construction are restored. Each top-level value is replaced
            // whole, which also undoes nested edits.
            server.data.put(key, saved.get(key));
        }
    }

    static SharedPreferences prefs() {
        return ApiHostManager.instance.prefs.sharedPreferences;
    }

    /** Waits for the config that LiveApplication fetches at start; tests change the data only after it. */
    static void awaitStartConfig() throws InterruptedException {
        // The stored host for the channels endpoint serves as the sign that the start-up config
        // has been saved.
        waitFor(() -> prefs().contains("pro_host_" + CHANNELS));
    }

    static Response get(ApiEndpoint endpoint) throws IOException {
        // Builds the URL from the host stored for the endpoint and runs the request synchronously
        // through the shared client.
        return HttpClientManager.getInstance().execute(new Request.Builder()
                .url(ApiHostManager.getInstance().buildHostUrl(endpoint)).tag(endpoint.path).build());
    }

    @Test
    public void appStartStoresTheApiConfig() throws Exception {
        awaitStartConfig();
        for (ApiEndpoint e : ApiEndpoint.values()) {
            assertEquals(1, prefs().getInt("status_" + e.key, -1));
            assertEquals(API, prefs().getString("pro_host_" + e.key, null));
        }
    }

    @Test
    public void nextHostAfterFailureErrorCodeAndBadBody() throws Exception {
        awaitStartConfig();
        // The three answers match the test's name: a dropped connection, a 404 and a bad body.
        // Each of them must move the fetch on to the next host.
        server.data.getJSONObject("answers").put("api.media-service.example", "close")
                .put("203.0.113.10", "404").put("203.0.113.11", "bad");
        JSONObject hosts = server.data.getJSONObject("apiConfig").getJSONObject("hosts");
        hosts.put(PLUGIN, new JSONObject().put("host", CDN).put("status", 0));
        hosts.put(APK, new JSONObject().put("host", "").put("status", 0));
        hosts.put(CHANNELS, new JSONObject().put("host", CDN).put("status", 1));

        // The fetch completes asynchronously; seeing the channels host become the CDN shows that
        // it has finished.
        ApiHostManager.getInstance().fetchApiConfig(0);
        waitFor(() -> CDN.equals(prefs().getString("pro_host_" + CHANNELS, "")));

        assertEquals(0, prefs().getInt("status_" + PLUGIN, -1));
        // a blank host leaves the endpoint's stored config as it was
        assertEquals(API, prefs().getString("pro_host_" + APK, null));
        assertEquals(1, prefs().getInt("status_" + APK, -1));
        ApiHostManager manager = ApiHostManager.getInstance();
        // A stored host wins in buildHostUrl, which appends the endpoint key to it.
        assertEquals(CDN + PLUGIN, manager.buildHostUrl(ApiEndpoint.API_PLUGIN_UPDATE));
        // With the stored host removed, buildHostUrl falls back to the API host.
        manager.prefs.editor.remove("pro_host_" + PLUGIN).commit();
        assertEquals(API + PLUGIN, manager.buildHostUrl(ApiEndpoint.API_PLUGIN_UPDATE));
    }

    @Test
    public void executeSendsHeadersDropsVaryAndFollowsTheCacheSwitch() throws Exception {
        awaitStartConfig();
        Response first = get(ApiEndpoint.API_PLUGIN_UPDATE);
        String body = first.body.string();
        assertNull(first.raw.header("Vary"));
        Headers sent = server.received.get(PLUGIN);
        // Every header that CommonUtil builds for the app context must have reached the server
        // with the same value.
        CommonUtil.getHeaders(LiveApplication.appContext).forEach((k, v) -> assertEquals(k, v, sent.getFirst(k)));
        assertEquals("public, max-age=0", sent.getFirst("Cache-Control"));

        // from here the server drops every request: only the cache can answer
        server.data.getJSONObject("answers").put("api.media-service.example", "close");
        SharedPreferences.Editor editor = ApiHostManager.instance.prefs.editor;
        // Status 0 makes an endpoint answer from cache, so the plugin body fetched above is now
        // served without the network.
        editor.putInt("status_" + PLUGIN, 0).putInt("status_" + CHANNELS, 0).commit();
        assertEquals(body, get(ApiEndpoint.API_PLUGIN_UPDATE).body.string());
        // the channel list ignores the switch: it goes to the network, whose failure is an IOException
        assertThrows(IOException.class, () -> get(ApiEndpoint.API_CHANNELS));
        // Status 1 sends the plugin request to the network, which now fails.
        editor.putInt("status_" + PLUGIN, 1).commit();
        assertThrows(IOException.class, () -> get(ApiEndpoint.API_PLUGIN_UPDATE));

        // With no active network, the cache answers even though the status is 1.
        shadowOf(LiveApplication.appContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(body, get(ApiEndpoint.API_PLUGIN_UPDATE).body.string());
    }

    @Test
    public void poolCleanupEvictsLeakedAndSurplusIdleConnections() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        long now = System.nanoTime();
        // Seven connections go idle at times from now to now plus 6 ns, so index 0 is the oldest.
        for (int i = 0; i < 7; i++) {
            RealConnection connection = new RealConnection("http://h" + i + ".example/", new Socket());
            connection.idleAtNanos = now + i;
            pool.connections.add(connection);
        }
        RealConnection leaked = pool.connections.getLast();
        // A reference to null stands for an allocation whose owner is gone, which marks the last
        // connection as leaked.
        leaked.allocations.add(new WeakReference<>(null));
        List<RealConnection> kept = new ArrayList<>(pool.connections);
        RealConnection oldest = kept.remove(0);
        kept.remove(leaked);

        Thread cleanup = new Thread(pool.cleanupTask);
        cleanup.start();
        // the leaked one goes first (idle since the keep-alive), then the oldest of six idle ones
        waitFor(oldest.socket::isClosed);
        assertTrue(leaked.socket.isClosed());
        assertTrue(leaked.noNewStreams);
        assertTrue(leaked.allocations.isEmpty());
        // Emptying the pool and calling notifyAll under its monitor wakes the waiting cleanup
        // task, which the join below expects to finish.
        synchronized (pool) {
            assertEquals(kept, new ArrayList<>(pool.connections));
            pool.connections.clear();
            pool.notifyAll();
        }
        cleanup.join(5000);
        assertFalse(cleanup.isAlive());
        // The five survivors stay open: eviction closed only the two chosen connections.
        for (RealConnection connection : kept) {
            assertFalse(connection.socket.isClosed());
        }
    }
}
