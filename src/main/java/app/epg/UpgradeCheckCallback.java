package app.epg;

import java.io.File;

/**
 * Offers a fetched update to the activity; either way the start-up latch counts down once.
 */
public class UpgradeCheckCallback {
    public final AppInitializer initializer;

    public UpgradeCheckCallback(AppInitializer initializer) {
        this.initializer = initializer;
    }

    public void onResult(File apk, ProgramInfo info) {
        if (apk != null) {
            ((ChannelManager.ChannelListener) initializer.listener).showApkUpdateDialog(apk, info);
        }
        initializer.countDown();
    }
}
