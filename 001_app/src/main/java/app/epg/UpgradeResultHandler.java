package app.epg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            throw new IOException("APK download failed: " + response.code);
        }
        File apk = new File(context.getFilesDir(), "update-" + info.getPosition() + ".apk");
        try (InputStream in = response.body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return apk;
    }

    public void onResult(File apk, ProgramInfo info) {
        callback.onResult(apk, info);
    }
}
