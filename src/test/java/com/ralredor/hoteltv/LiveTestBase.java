package com.ralredor.hoteltv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.epg.AppConfig;
import app.epg.ChannelManager;
import app.epg.ContentUtils;
import app.epg.HttpClientManager;
import app.epg.LocalBroadcaster;
import app.epg.PlayerUtils;
import app.epg.ProcessCleaner;
import app.epg.SceManager;
import app.epg.ScreenUtil;
import app.epg.SdkInitializer;

import com.ralredor.hoteltv.main.LiveActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.MediaServiceServer;

/**
 * Runs the app against the local server replacement, reached through the app's proxy setting.
 * The app's process-wide singletons are dropped after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
    public static MediaServiceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MediaServiceServer();
        server.useAsProxy();
        AppConfig.proxyEnabled = true;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void dropProcessState() {
        HttpClientManager.instance = null;
        ChannelManager.instance = new ChannelManager();
        SceManager.instance = null;
        LocalBroadcaster.instance = null;
        SdkInitializer.instance = null;
        ScreenUtil.instance = null;
        LiveActivity.uiHandler = null;
        PlayerUtils.config = null;
        AppConfig.liveActivityRunning = false;
        ContentUtils.cache.clear();
        ProcessCleaner.cleanUp();
    }

    /**
     * Runs the main looper until the condition holds, as background work posts back to it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
