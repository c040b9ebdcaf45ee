package app.epg;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plugin folders live in the app's files; a plugin shipped in the app's assets (plugins/NAME.apk)
 * is copied there the first time.
 */
public class PluginFileManager {
    public static final PluginFileManager INSTANCE = new PluginFileManager();

    public File getPluginDir(Context context, String name) {
        return new File(new File(context.getFilesDir(), "plugins"), name);
    }

    public void extractPlugin(Context context, File dir, String name) throws IOException {
        String asset = "plugins/" + name + ".apk";
        try (InputStream in = context.getAssets().open(asset)) {
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(new File(dir, name + ".apk"))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
