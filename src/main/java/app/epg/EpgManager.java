/*
 * Loads the EPG plugin from a local directory, extracting it first if missing, and fetches
 * programme guide JSON by invoking a named plugin method through EpgFetchTask. init must run
 * before tasks; while the loader is still null, tasks fall back to the failure path.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpgManager {

    /**
     * Entry class and method names of the plugin, stored encoded and decoded once when the class
     * loads.
     */
    public static final String PLUGIN_ENTRY = CommonUtil.decode("Y29tLmRpYW5zaGlqaWEuZXBnLkVwZ0FnZW50");
    public static final String PLUGIN_METHOD = CommonUtil.decode("Z2V0RXBn");

    public static final EpgManager INSTANCE = new EpgManager();

    public Context context;
    public PluginLoader epgLoader;
    /**
     * Single-thread executor, so any tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void init(Context context) {
        // Keeps the application context, which outlives any activity passed in.
        this.context = context.getApplicationContext();

        // keep the plugin setup off the main thread
        if (CommonUtil.isMainThread()) {
            new Thread() {
                @Override
                public void run() {
                    realInit();
                }
            }.start();
        } else {
            realInit();
        }
    }

    public final void realInit() {
        try {
            // Extraction only happens when the directory does not exist; an existing directory is
            // used as is.
            File localDexDir = PluginFileManager.INSTANCE.getPluginDir(context, "epg");
            if (!localDexDir.exists()) {
                PluginFileManager.INSTANCE.extractPlugin(context, localDexDir, "epg");
            }
            epgLoader = new PluginLoader(context, PLUGIN_ENTRY, localDexDir);
        } catch (Throwable e) {
            Log.e("Plugin", "EpgManager realInit", e);
        }
    }

    public class EpgFetchTask implements Runnable {
        public final String channelId;
        public final String date;
        public final EpgResultCallback callback;

        public EpgFetchTask(String channelId, String date, EpgResultCallback callback) {
            this.channelId = channelId;
            this.date = date;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (epgLoader == null) {
                if (callback != null) {
                    boolean empty = CommonUtil.isEmpty(null);
                    if (empty) {
                        callback.onFailure();
                    } else {
                        callback.onReceive(null);
                    }
                }
                return;
            }
            String json = (String) epgLoader.invoke(PLUGIN_METHOD, context, channelId, date);
            if (callback != null) {
                // Results that CommonUtil.isEmpty rejects go to onFailure; other JSON is passed to
                // onReceive.
                boolean empty = CommonUtil.isEmpty(json);
                if (empty) {
                    callback.onFailure();
                } else {
                    callback.onReceive(json);
                }
            }
        }
    }

}
