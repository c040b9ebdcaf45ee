package app.epg;

import android.content.Context;

/**
 * Runs in attachBaseContext, before any provider or onCreate. The app fits in one dex on the API
 * levels it supports, so there is nothing to install.
 */
public class ContextInitializer {

    public static void install(Context context) {
    }
}
