/*
 * Drives a native agent from inside an Android service. start parses sce_param key=value pairs,
 * records the network state, configures the shared SceUpgrader and posts its upgrade message, and
 * the upgrader's completion callback then calls startSce. startSce loads the native library,
 * preferring a copy in the private datas directory over the bundled one, starts the agent with the
 * parameters plus network_type, and registers NetworkChangeReceiver. That receiver re-reads the
 * network state and relaunches the agent when its port is no longer positive. port caches the
 * agent's local port, and libLoaded gates the native calls in stop, checkNetworkInfo and the
 * receiver.
 */
package app.epg;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dsj.scloud.SceAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SceServiceHelper {
    public final Context context;
    public SceAgent agent;
    public NetworkChangeReceiver networkReceiver;

    /**
     * -1 until the first checkNetworkInfo; afterwards 0 means no usable network, 1 ethernet, 2
     * mobile, 3 Wi-Fi and 4 any other type.
     */
    public int networkType = -1;
    /**
     * Finer class handed to the upgrader: 1 ethernet, 2 Wi-Fi, 3 to 6 for 2G, 3G, LTE and other
     * mobile, 7 any other type, and 0 none.
     */
    public int networkClass;
    /**
     * Cached agent port; at 0 or below, getPort asks the agent again.
     */
    public long port = 0;

    /**
     * start appends data_dir to this string, and each native start appends network_type without
     * storing it.
     */
    public String sceParams;
    public String upgradeHost;
    public String reportHost;
    public String versionName;
    public Map<String, String> extraParams;
    public long startTime = 0;

    /**
     * Set once either library load succeeds.
     */
    public boolean libLoaded = false;

    public SceServiceHelper(Context context) {
        this.context = context;
    }

    public void start(Intent intent, Service service) {
        // A second start is ignored once the agent reports a positive port.
        if (isRunning()) {
            SceLog.info(String.format("[ServiceHelper.%s] %s", "start",
                    "sce has started"));
            return;
        }

        // With a null intent, the host and parameter fields from an earlier start are reused.
        if (intent != null) {
            sceParams = intent.getStringExtra("sce_param");
            upgradeHost = intent.getStringExtra("upgrade_host_param");
            reportHost = intent.getStringExtra("report_host_param");
        }
        SceLog.info(String.format("[ServiceHelper.%s] %s", "start",
                "sce params: " + sceParams));

        if (agent == null) {
            agent = new SceAgent();
        }

        startTime = System.currentTimeMillis();

        HashMap<String, String> map = null;
        if (!TextUtils.isEmpty(sceParams)) {
            map = new HashMap<String, String>();
            // Parsing example: "uid=7&app_id=x&bad" gives uid=7 and app_id=x; "bad", "a=" and
            // "a=b=c" do not split into exactly two parts and are dropped.
            for (String s: sceParams.split("&")) {
                String[] kvs = s.split("=");
                if (kvs.length == 2) {
                    map.put(kvs[0], kvs[1]);
                }
            }
        }
        this.extraParams = map;
        // From here on extraParams is non-null, even when no pairs were parsed.
        if (this.extraParams == null) {
            this.extraParams = new HashMap<>();
        }

        File dataDir = context.getDir("datas", Context.MODE_PRIVATE);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        // data_dir is appended after parsing, so it reaches the native start string but not
        // extraParams.
        this.sceParams += String.format("&%s=%s", "data_dir", dataDir.getAbsolutePath());

        // 获取当前网络状态
        checkNetworkInfo();

        // 检查sce升级，完成后启动sce loader so
        SceUpgrader upgrader = SceUpgrader.instance;
        // Native startup happens only in this callback, which runs after the message below is
        // handled on the upgrade thread, so start returns without waiting for it.
        upgrader.onUpgradeComplete = () -> {
            SceLog.info(String.format("[ServiceHelper.%s] %s", "checkSceUpgrade",
                    "sce upgrade complete"));
            // 升级完成，启动sce loader so
            startSce();
        };
        upgrader.context = context;
        // networkClass was just set by checkNetworkInfo above.
        upgrader.networkClass = networkClass;
        upgrader.preferences = context.getSharedPreferences("sce_config", Context.MODE_PRIVATE);
        // Without an upgrade host the default server is used; the module query stays the same.
        upgrader.upgradeUrl = TextUtils.isEmpty(upgradeHost)
                ? String.format("http://%s/api/v1/plugin?module=sce", "api.upgrade-server.example")
                : String.format("http://%s/api/v1/plugin?module=sce", upgradeHost);
        // The upgrade work runs on its own looper thread, so the message sent below does not block
        // the caller.
        HandlerThread upgradeThread = new HandlerThread("SceUpgradeThread");
        upgradeThread.start();
        Handler upgradeHandler = new SceUpgrader.UpgradeHandler(upgrader, upgradeThread.getLooper());
        // A report URL and report thread are set up only when a report host was given.
        if (!TextUtils.isEmpty(reportHost)) {
            upgrader.reportUrl = String.format("http://%s/act?tag=plugin&ver=1", reportHost);
            HandlerThread reportThread = new HandlerThread("SceReportThread");
            reportThread.start();
            upgrader.reportHandler = new SceUpgrader.ReportHandler(upgrader, reportThread.getLooper());
        }
        // When nothing was parsed, the upgrader keeps whatever identifiers it already held.
        if (extraParams != null && !extraParams.isEmpty()) {
            upgrader.uid = extraParams.get("uid");
            upgrader.uuid = extraParams.get("uuid");
            upgrader.appId = extraParams.get("app_id");
            upgrader.appChannel = extraParams.get("app_channel");
        }
        // 启动升级动作
        upgradeHandler.sendEmptyMessage(1);

        // startForeground gets a bare notification with id 0; any Throwable is swallowed so start
        // still returns normally.
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            service.startForeground(0, notification);
        } catch (Throwable ignored) {
        }
    }

    public void stop() {
        // Exceptions and Errors from the native stop are both logged, so the process kill below
        // still runs; ret stays 0, logged as success, when no native stop happened.
        if (agent != null) {
            long ret = 0;
            try {
                extraParams = null;
                if (networkReceiver != null) {
                    // The receiver is unregistered before the native stop is attempted.
                    context.unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                }
                if (libLoaded) {
                    ret = agent.nStopService(agent.handle);
                }
            } catch (Exception e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "stopService", "exception: " + e.toString()));
            } catch (Error e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "stopService", "error: " + e.toString()));
            }
            SceLog.info("[ServiceHelper.stop] stopService result: " + ret + ", "
                    + (ret == 0 ? "successfully" : "failed"));
            SceLog.info(String.format("[ServiceHelper.%s] %s", "stop",
                    "stopService result: " + ret + ", " + (ret == 0 ? "successfully" : "failed")));
        }
        port = 0;
        // stop always ends by killing the app's own process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Goes through getPort, which may query the agent and cache the result.
     */
    public boolean isRunning() {
        return agent != null && getPort() > 0;
    }

    /**
     * A positive cached port is returned without asking the agent; with no agent, the cache is
     * reset to 0.
     */
    public long getPort() {
        if (agent == null) {
            return port = 0;
        } else if (port <= 0) {
            port = agent.getPort();
        }
        return port;
    }

    /**
     * Throws NullPointerException before start has created the agent; returns null when the handle
     * is not positive or the native call fails.
     */
    public String getPlayUrl(String origin, String format) {
        SceAgent agent = this.agent;
        String playUrl = null;
        if (agent == null) {
            throw new NullPointerException();
        }
        try {
            if (agent.handle > 0L) {
                playUrl = agent.nGetPlayUrl(origin, format);
            }
            return playUrl;
        } catch (Exception e) {
            SceLog.error("[SceAgent.getPlayUrl] exception: " + e.toString());
        } catch (Error e) {
            SceLog.error("[SceAgent.getPlayUrl] error: " + e.toString());
        }
        return playUrl;
    }

    /**
     * Registered by loadSceLibrary once the library is loaded, for connectivity broadcasts.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkNetworkInfo();
                // 有网络时检查服务端口，失效则重启服务
                if (libLoaded && networkType != 0) {
                    try {
                        long port = getPort();
                        // Example: if getPort returns 0, the old handle is stopped and a new one
                        // is started with the current network type.
                        if (port <= 0) {
                            SceLog.info(String.format("[ServiceHelper.%s] %s", "checkServiceAvailable",
                                    "port invalid: " + port + ", try to relaunch service"));
                            agent.nStopService(agent.handle);

                            // network_type is appended to sceParams only for this call, so
                            // repeated relaunches do not pile up entries.
                            String command = String.format("&%s=%s", "network_type", networkType);
                            agent.handle = agent.nStartService(sceParams + command);

                            SceLog.info(String.format("[ServiceHelper.%s] %s", "checkServiceAvailable",
                                    "relaunch port: " + getPort() + ", service handle: " + agent.handle));
                        }
                    } catch (Exception e) {
                        SceLog.error(String.format("[ServiceHelper.%s] %s", "checkServiceAvailable", "exception: " + e.toString()));
                    } catch (Error e) {
                        SceLog.error(String.format("[ServiceHelper.%s] %s", "checkServiceAvailable", "error: " + e.toString()));
                    }
                }
            }
        }
    }

    /**
     * If the connectivity service cannot be reached, the previous values stay; otherwise both
     * fields are reset to 0 first, so a missing or unavailable network leaves them at 0.
     */
    public final void checkNetworkInfo() {
        ConnectivityManager manager;
        NetworkInfo info;
        try {
            manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            SceLog.error(String.format("[ServiceHelper.%s] %s", "checkNetworkInfo", e.toString()));
            return;
        }
        this.networkType = 0;
        this.networkClass = 0;
        if (info != null && info.isAvailable()) {
            // Mapping example: an LTE mobile connection gives networkType 2 and networkClass 5,
            // and Wi-Fi gives 3 and 2.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = 3;
                    networkClass = 2;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = 2;
                    switch (info.getSubtype()) {
                        // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            networkClass = 3;
                            break;
                        }
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            networkClass = 4;
                            break;
                        }
                        // 4G
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            networkClass = 5;
                            break;
                        }
                        // Any mobile subtype not listed above falls into class 6.
                        default: {
                            networkClass = 6;
                            break;
                        }
                    }
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = 1;
                    networkClass = 1;
                    break;
                default:
                    networkType = 4;
                    networkClass = 7;
            }
        }
        // The set_net_type control request is sent from a new thread to the agent's port on the
        // loopback address, so the caller is not blocked by it.
        final String networkUrl = "params?set_net_type=" + networkType;
        // Before the library loads there is no agent to call, so the network type reaches it only
        // through network_type at native start.
        if (libLoaded) {
            new Thread(() -> {
                try {
                    String url = "http://127.0.0.1:" + agent.getPort() + "/control/" + networkUrl;
                    CommonUtil.sendGetRequest(url);
                } catch (Exception e) {
                    SceLog.error(String.format("[ServiceHelper.%s] %s", "applySceParams", e.toString()));
                }
            }).start();
        }
    }

    public final void startSce() {
        try {
            // A handle of 0 or less is only logged as a failure; the ready broadcast carrying this
            // package name is sent either way.
            long result = loadSceLibrary();
            SceLog.info(result <= 0 ? String.format("[ServiceHelper.%s] %s", "startSce",
                    "sce start failed: " + result) : String.format("[ServiceHelper.%s] %s", "startSce",
                    "sce start successfully. port: " + port + ", version: " + versionName));
            context.sendBroadcast(new Intent("com.dsj.sce.action.sce_ready")
                    .putExtra("sce_flag", context.getPackageName()));
            SceLog.info(String.format("[ServiceHelper.%s] %s", "startSce",
                    "send sce read status broadcast"));
        } catch (Exception e) {
            SceLog.error(String.format("[ServiceHelper.%s] %s", "startSce", e.toString()));
        }

        // Measured from startTime set in start, so the total includes the upgrade wait.
        SceLog.info(String.format("[ServiceHelper.%s] %s", "startSce", "sce init spend total time: " + (System.currentTimeMillis() - startTime)));
    }

    public final long loadSceLibrary() {
        // local so is latest
        File libFileDir = context.getDir("datas", Context.MODE_PRIVATE);
        if (!libFileDir.exists()) {
            libFileDir.mkdirs();
        }
        // A libsce.so in the private datas directory is tried before the bundled library.
        File latestSo = new File(libFileDir, "libsce.so");
        if (latestSo.exists()) {
            try {
                System.load(latestSo.getAbsolutePath());
                libLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "load so by load path", e.toString()));
            }
        }

        // If that copy is missing or fails to link, it is deleted and the bundled library is
        // loaded, with the upgrader's version code first reset to getLocalVersion's value.
        if (!libLoaded) {
            try {
                latestSo.delete();

                SceUpgrader upgrader = SceUpgrader.instance;
                upgrader.setVersionCode(upgrader.getLocalVersion(context));
                System.loadLibrary("sce");
                libLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "load so by load library", e.toString()));
            }
        }

        // handle stays 0 if no library loads or nStartService throws, which startSce logs as a
        // failure.
        long handle = 0;
        if (libLoaded) {
            try {
                String command = String.format("&%s=%s", "network_type", networkType);
                handle = agent.nStartService(sceParams + command);
                // port is read right after the native start; getPort asks again later if it is 0.
                agent.handle = handle;

                versionName = agent.nGetVersionName();
                port = agent.getPort();
                SceUpgrader.instance.setVersionCode(agent.nGetVersionCode());
            } catch (Exception e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "loadLibrary", "exception: " + e.toString()));
            } catch (Error e) {
                SceLog.error(String.format("[ServiceHelper.%s] %s", "loadLibrary", "error: " + e.toString()));
            }

            // The receiver is registered whenever the library loaded, even if the native start
            // threw.
            networkReceiver = new NetworkChangeReceiver();
            context.registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            this.versionName = "0.0.1";
        }

        return handle;
    }

}
