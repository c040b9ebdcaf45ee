/*
 * Measures the default display's real size in pixels, system bars included. This happens once, on
 * the first getInstance, with the application context. Later display changes are not picked up.
 */
package app.epg;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralredor.hoteltv.main.LiveApplication;

/**
 * The display's real size in pixels.
 */
public class ScreenUtil {
    public static ScreenUtil instance;

    public final int screenWidth;
    public final int screenHeight;

    public ScreenUtil(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized ScreenUtil getInstance() {
        if (instance == null) {
            instance = new ScreenUtil(LiveApplication.appContext);
        }
        return instance;
    }
}
