/*
 * Static helpers shared across the app: string checks, device and network facts, and the common
 * request parameters built from AppConfig and the device id. It also holds a stream-to-file copy,
 * a bare GET request, and pass-through calls on Drawable.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CommonUtil {

    /**
     * Hidden strings are kept as they are written; this gives its input back.
     */
    public static String decode(String text) {
        return text;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Unlike isEmpty, this also counts text made only of whitespace as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both mean offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getHardwareType() {
        // An empty hardware name is reported as unknown.
        return TextUtils.isEmpty(Build.HARDWARE) ? "unknown" : Build.HARDWARE;
    }

    /**
     * The system's Android id, or else an id made once and kept in the app's settings.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty Android id falls through to the stored one, just like a null one.
        if (!isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // The random id is made only once, and later calls find it in the device preferences. It
        // is a UUID without its dashes, so 32 hex characters.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * The app's common request parameters, sent as headers and as query parameters.
     */
    public static Map<String, String> getHeaders(Context context) {
        // LinkedHashMap keeps insertion order, so callers get the parameters in this order. The
        // values read from AppConfig are null until init has run.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("app_id", AppConfig.getAppId());
        headers.put("app_version", AppConfig.getAppVersion());
        headers.put("version_code", String.valueOf(AppConfig.versionCode));
        headers.put("app_channel", AppConfig.getChannel());
        headers.put("uuid", getDeviceId(context));
        return headers;
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new LinkedHashMap<>();
        // Carries the same uuid as getHeaders.
        info.put("uuid", getDeviceId(context));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("hwtype", getHardwareType());
        info.put("os_version", Build.VERSION.RELEASE);
        return info;
    }

    /**
     * Writes the stream into the file and closes both.
     */
    public static void copy(InputStream in, File target) throws IOException {
        // try-with-resources closes the output and the input even when reading or writing fails.
        // An existing target file is overwritten.
        try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // Each read fills up to 8 KB, and only the n bytes it got are written.
            for (int n; (n = source.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void sendGetRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Asking for the status code is what sends the request, and the body is never read.
            // disconnect in finally releases the connection even when the request throws.
            connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The compat services stand in for the plain ones on systems older than Lollipop.
     */
    public static boolean useCompatService(Context context) {
        // The context is not consulted; only the platform level decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
}
