/*
 * Holds app-wide settings in static fields. init copies the build values in, and the getters read
 * them back. The run-time flags have no setters and are written directly.
 */
package app.epg;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Build and run-time settings of the app, set once by LiveApplication.
 */
public class AppConfig {
    public static String APP_KEY;
    public static String channel;
    public static String appVersion;
    public static int versionCode;
    public static String buildType;

    public static boolean isForeground;
    public static boolean liveActivityRunning;
    /**
     * When true the HTTP client leaves the proxy to the system's settings instead of going direct.
     */
    public static boolean proxyEnabled;
    public static boolean testMode;

    public static void init(String channel, String appKey, String appSecret, String appVersion, int versionCode, String buildType) {
        AppConfig.channel = channel;
        AppConfig.APP_KEY = appKey;
        AppConfig.appVersion = appVersion;
        AppConfig.versionCode = versionCode;
        AppConfig.buildType = buildType;
    }

    public static String getAppId() {
        return APP_KEY;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Any build type other than exactly release counts as debug, a null one included, so a call
     * before init reports debug.
     */
    public static boolean isDebug() {
        return !"release".equals(buildType);
    }

    /**
     * Finds the entry for this process id and compares its name with the package name. A secondary
     * process, such as one named package:remote, gives false, and so does a missing entry.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }
}
