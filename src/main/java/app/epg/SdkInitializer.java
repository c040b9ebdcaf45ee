/*
 * Keeps the application context. init creates the shared HTTP client manager and the local
 * broadcaster, so later getInstance calls find them ready.
 */
package app.epg;

import android.content.Context;

/**
 * Sets up the app's shared clients once in the main process.
 */
public class SdkInitializer {
    public static SdkInitializer instance;

    public final Context context;

    public SdkInitializer(Context context) {
        // The application context is kept so that no activity is held.
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new SdkInitializer(context);
        }
        return instance;
    }

    public void init() {
        HttpClientManager.getInstance();
        LocalBroadcaster.getInstance(context);
    }
}
