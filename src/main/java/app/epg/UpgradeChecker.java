/*
 * Holds the result handler and options. ResultDispatcher builds the update URL from the options'
 * URL, channel and this build's version code, then parses the answer with the options' parser.
 * When a newer build is available, it downloads the APK through listener. dispatch then hands the
 * file, or null, together with the parsed info to listener.
 */
package app.epg;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Asks the APK-update API whether a newer build exists and fetches it.
 */
public class UpgradeChecker {
    public UpgradeResultHandler listener;
    public UpgradeOptions options;

    public UpgradeChecker(Context context) {
    }

    public class ResultDispatcher {
        public ProgramInfo info;

        public ResultDispatcher(Object unused) {
        }

        /**
         * Runs off the main thread; the APK when a newer one was fetched, else null.
         */
        public File check(UpgradeOptions options) {
            try {
                String url = Uri.parse(options.url).buildUpon()
                        .appendQueryParameter("channel", options.channel)
                        .appendQueryParameter("version_code", String.valueOf(AppConfig.versionCode))
                        .build().toString();
                Response response = HttpClientManager.getInstance().execute(
                        new Request.Builder().url(url).tag(ApiEndpoint.API_APK_UPDATE.path).build());
                if (response.code >= 400) {
                    return null;
                }
                // info is kept for dispatch; when the request fails before this line, it keeps its
                // earlier value, null at first.
                info = options.responseParser.parse(response.body.string(), AppConfig.versionCode);
                // Any failure, a download error included, ends as null, so dispatch still runs and
                // the start-up latch still counts down.
                return info.isAvailable() ? listener.download(info) : null;
            } catch (Exception e) {
                Log.w("Upgrade", "upgrade check failed", e);
                return null;
            }
        }

        public void dispatch(File apk) {
            listener.onResult(apk, info);
        }
    }
}
