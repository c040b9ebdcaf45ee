/*
 * Fetches the plugin names for the app on a background thread and hands them to a callback. It
 * also connects a host class to the app's playback by reflection. loadPlugins calls back after
 * success or any caught exception, with an empty list when the request or parsing fails. loadHost
 * runs on the caller's thread and reports 0 or -1. deviceInfo and debug are only stored here.
 */
package app.epg;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for the plugins of this app, and loads the host class through which a player
 * plugin drives the app's playback.
 */
public class PluginManager {
    public static Object deviceInfo;
    public static boolean debug;

    public static void loadPlugins(Context context, String url, Map<String, String> params, PluginsLoaded callback) {
        // The callback runs on this new thread, not on the main thread.
        new Thread(() -> {
            List<String> plugins = new ArrayList<>();
            try {
                Uri.Builder uri = Uri.parse(url).buildUpon();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    uri.appendQueryParameter(param.getKey(), param.getValue());
                }
                ApiEndpoint endpoint = ApiEndpoint.API_PLUGIN_UPDATE;
                Response response = HttpClientManager.getInstance().execute(
                        new Request.Builder().url(uri.build().toString()).tag(endpoint.path).build());
                // A code of 400 or above leaves the list empty without raising. A body such as
                // {"plugins":[{"name":"a"},{"name":"b"}]} gives [a, b].
                if (response.code < 400) {
                    JSONArray list = new JSONObject(response.body.string()).getJSONArray("plugins");
                    for (int i = 0; i < list.length(); i++) {
                        plugins.add(list.getJSONObject(i).getString("name"));
                    }
                }
            } catch (Exception e) {
                Log.w("Plugin", "plugin list not loaded", e);
            }
            // Reached after success or any caught exception, so each load calls back once.
            callback.onLoaded(plugins);
        }).start();
    }

    /**
     * Hands the app's PlayBack to the named host class. Status 0 means loaded, -1 failed.
     */
    public static void loadHost(Context context, String hostClass, HostLoaded callback) {
        int status = 0;
        try {
            Class<?> host = Class.forName(hostClass, true, context.getClassLoader());
            // Both methods are static and invoked with a null target. A missing class or method,
            // or one that throws, ends in the catch and gives status -1.
            host.getMethod("setPlayBack", PlayBack.class).invoke(null, ChannelManager.getInstance());
            host.getMethod("initSce", Context.class).invoke(null, context);
        } catch (ReflectiveOperationException e) {
            Log.e("Plugin", "host not loaded: " + hostClass, e);
            status = -1;
        }
        callback.onLoaded(status);
    }

    public static void setDeviceInfo(Object info) {
        deviceInfo = info;
    }

    public static void setDebug(boolean debug) {
        PluginManager.debug = debug;
    }

    /**
     * A stream that ended is opened again: live channels do not end.
     */
    public static void notifyPlaybackComplete() {
        ChannelManager.getInstance().resumePlayback();
    }

    public interface PluginsLoaded {
        void onLoaded(List plugins);
    }

    public interface HostLoaded {
        void onLoaded(int status);
    }
}
