package app.epg;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
        InputStream in = context.getAssets().open("plugins/" + name + ".apk");
        dir.mkdirs();
        CommonUtil.copy(in, new File(dir, name + ".apk"));
    }
}
