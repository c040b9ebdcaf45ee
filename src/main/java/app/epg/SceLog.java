package app.epg;

import android.util.Log;

/**
 * SCE logging. Debug lines are written only once the level is raised to 3.
 */
public class SceLog {
    public static int logLevel;

    public static void d(String message) {
        if (logLevel >= 3) {
            Log.d("SCE", message);
        }
    }

    public static void info(String message) {
        Log.i("SCE", message);
    }

    public static void error(String message) {
        Log.e("SCE", message);
    }
}
