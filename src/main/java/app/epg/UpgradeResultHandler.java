/*
 * Downloads the update APK named by a ProgramInfo's id into the app's files. It passes the check's
 * outcome on to UpgradeCheckCallback.
 */
package app.epg;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class UpgradeResultHandler {
    public final UpgradeCheckCallback callback;
    public final Context context;

    public UpgradeResultHandler(UpgradeCheckCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Fetches the APK named by the update into the app's files.
     */
    public File download(ProgramInfo info) throws IOException {
        Response response = HttpClientManager.getInstance().execute(new Request.Builder().url(info.getId()).build());
        if (response.code >= 400) {
            // An error status throws, which UpgradeChecker's check turns into a null result.
            throw new IOException("APK download failed: " + response.code);
        }
        // The file is named by version code, so version 42 gives update-42.apk and a repeat
        // download of the same version overwrites it.
        File apk = new File(context.getFilesDir(), "update-" + info.getPosition() + ".apk");
        CommonUtil.copy(response.body.byteStream(), apk);
        return apk;
    }

    public void onResult(File apk, ProgramInfo info) {
        callback.onResult(apk, info);
    }
}
