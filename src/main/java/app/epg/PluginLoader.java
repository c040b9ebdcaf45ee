/*
 * Builds a class loader over every file in the plugin folder and creates the named entry class
 * through its no-argument constructor. invoke then calls the entry's public methods, matched by
 * name and argument count.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's entry class from the plugin folder and calls its methods by name.
 */
public class PluginLoader {
    public final Object entry;

    public PluginLoader(Context context, String entryClass, File pluginDir) throws ReflectiveOperationException {
        StringBuilder path = new StringBuilder();
        File[] files = pluginDir.listFiles();
        // Files are joined with the path separator; listFiles gives null for a missing folder,
        // which leaves the path empty.
        for (int i = 0; files != null && i < files.length; i++) {
            path.append(path.length() == 0 ? "" : File.pathSeparator).append(files[i].getAbsolutePath());
        }
        // Optimized code goes to the code cache. The app's loader is the parent, so classes it
        // already has are found there first.
        ClassLoader loader = new DexClassLoader(path.toString(), context.getCodeCacheDir().getAbsolutePath(), null,
                context.getClassLoader());
        entry = loader.loadClass(entryClass).getDeclaredConstructor().newInstance();
    }

    /**
     * The named method's result, or null when it is missing or fails.
     */
    public Object invoke(String method, Object... args) {
        // Every public method with a matching name and argument count is tried in turn; the first
        // call that does not throw wins, and null comes back when none succeeds.
        for (Method m : entry.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(entry, args);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    Log.e("Plugin", "plugin call failed: " + method, e);
                }
            }
        }
        return null;
    }
}
