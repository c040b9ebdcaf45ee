/*
 * Holds upgrade settings in fields that are set from outside. When an UpgradeHandler gets message
 * 1, it compares the locally recorded version with the server's answer and downloads a newer
 * libsce.so into the private datas folder. It then reports the outcome through a ReportHandler
 * when one is set, and runs onUpgradeComplete. The local version is the version_code preference,
 * which upgrade itself does not write; only setVersionCode records it.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import java.io.File;

/**
 * Checks the SCE library's upgrade URL and fetches a newer library into the data folder, where
 * SceServiceHelper loads it first; then runs onUpgradeComplete.
 */
public class SceUpgrader {
    /**
     * One shared instance. Its context, preferences, upgradeUrl and onUpgradeComplete must be set
     * before message 1 is handled.
     */
    public static final SceUpgrader instance = new SceUpgrader();

    public Context context;
    public SharedPreferences preferences;
    public Runnable onUpgradeComplete;
    public Handler reportHandler;
    public String upgradeUrl;
    public String reportUrl;
    public String uid;
    public String uuid;
    public String appId;
    public String appChannel;
    public int networkClass;

    /**
     * The context argument is unused; gives 0 when no version has been recorded.
     */
    public int getLocalVersion(Context context) {
        return preferences.getInt("version_code", 0);
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("version_code", versionCode).apply();
    }

    /**
     * Message 1 runs the check; the outcome is reported when a report URL is set.
     */
    public static class UpgradeHandler extends Handler {
        public final SceUpgrader upgrader;

        public UpgradeHandler(SceUpgrader upgrader, Looper looper) {
            super(looper);
            this.upgrader = upgrader;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what != 1) {
                return;
            }
            String result;
            // Any exception becomes a failed result and onUpgradeComplete still runs, so
            // completion is signalled whether or not the upgrade worked.
            try {
                result = upgrader.upgrade();
            } catch (Exception e) {
                result = "failed: " + e;
                SceLog.error("[SceUpgrader.upgrade] " + e);
            }
            if (upgrader.reportHandler != null) {
                upgrader.reportHandler.obtainMessage(1, result).sendToTarget();
            }
            upgrader.onUpgradeComplete.run();
        }
    }

    public final String upgrade() throws Exception {
        int local = getLocalVersion(context);
        Uri.Builder uri = Uri.parse(upgradeUrl).buildUpon()
                .appendQueryParameter("version_code", String.valueOf(local))
                .appendQueryParameter("network_class", String.valueOf(networkClass));
        // Identifiers that are null are left out of the query rather than sent.
        String[][] params = {{"uid", uid}, {"uuid", uuid}, {"app_id", appId}, {"app_channel", appChannel}};
        for (String[] param : params) {
            if (param[1] != null) {
                uri.appendQueryParameter(param[0], param[1]);
            }
        }
        Response response = HttpClientManager.getInstance().execute(new Request.Builder().url(uri.build().toString()).build());
        // An answer of 400 or above is read as an empty object, where optInt gives 0 and optString
        // "", so it ends as the latest-version case.
        JSONObject answer = response.code < 400 ? new JSONObject(response.body.string()) : new JSONObject();
        int latest = answer.optInt("version_code");
        String url = answer.optString("url");
        // For example, local 5 with an answer of version_code 7 and a url downloads; an answer of
        // 5, or no url, returns "latest: 5".
        if (latest <= local || url.isEmpty()) {
            return "latest: " + local;
        }
        Response library = HttpClientManager.getInstance().execute(new Request.Builder().url(url).build());
        // The download overwrites any earlier file of this name; the recorded version_code is not
        // changed here.
        File target = new File(context.getDir("datas", Context.MODE_PRIVATE), "libsce.so");
        CommonUtil.copy(library.body.byteStream(), target);
        return "upgraded: " + latest;
    }

    /**
     * Posts each upgrade outcome to the report URL.
     */
    public static class ReportHandler extends Handler {
        public final SceUpgrader upgrader;

        public ReportHandler(SceUpgrader upgrader, Looper looper) {
            super(looper);
            this.upgrader = upgrader;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The outcome string is sent as plain text; a failure is only logged.
                okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), String.valueOf(msg.obj));
                // The response body is closed so that OkHttp can release the connection.
                HttpClientManager.getInstance().execute(new Request.Builder().url(upgrader.reportUrl).method("POST", body).build()).body.close();
            } catch (Exception e) {
                SceLog.error("[SceUpgrader.report] " + e);
            }
        }
    }
}
