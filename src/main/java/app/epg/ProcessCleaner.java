package app.epg;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the media service publishes for the plugin hosts of this process: values by key and the
 * registered host classes. cleanUp drops all of it when the app goes.
 */
public class ProcessCleaner {
    public static final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());
    public static final Set<String> hosts = Collections.synchronizedSet(new LinkedHashSet<>());

    public static void put(String key, String value) {
        values.put(key, value);
    }

    public static void setLastChannel(String channelId) {
        put("lastChannel", channelId);
    }

    public static void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public static void setAppKey(String appKey) {
        put("appKey", appKey);
    }

    /**
     * Registers a host class by name, lets it set itself up, and reports the port it is served on.
     */
    public static void registerHost(Context context, String hostClass, PortListener listener) {
        try {
            Class.forName(hostClass).getMethod("initSce", Context.class).invoke(null, context);
            hosts.add(hostClass);
            listener.onPort(SceManager.DEFAULT_SERVICE_PORT);
        } catch (ReflectiveOperationException e) {
            Log.e("Plugin", "host not registered: " + hostClass, e);
        }
    }

    public static void cleanUp() {
        values.clear();
        hosts.clear();
    }

    public interface PortListener {
        void onPort(int port);
    }
}
