/*
 * Drives app start-up: after a network check it launches, side by side, preload and post-init
 * threads, the SceManager startup, a self-upgrade check and plugin loading. Plugin loading chains
 * onApiReady into onInitDone, which configures the remaining managers. countDown is the shared way
 * finished steps report to a latch sized for four.
 */
package app.epg;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.main.LiveApplication;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppInitializer {

    public final InitListener listener;

    public final Context appContext = LiveApplication.appContext;

    public CountDownLatch initLatch;

    public AppInitializer(InitListener listener) {
        this.listener = listener;
    }

    public void startInit() {
        // Without network nothing starts and no latch is created; the listener must then be a
        // LiveActivity, since it is cast to show the dialog on the UI thread.
        if (!CommonUtil.isNetworkAvailable(appContext)) {
            LiveActivity activity = (LiveActivity) listener;
            activity.runOnUiThread(() -> {
                activity.showNetworkDialog();
            });
            return;
        }
        initLatch = new CountDownLatch(4);
        new PreloadThread(this).start();
        new Thread(() -> {
            SceManager.getInstance().setListener(this::countDown);
            SceManager.setLogLevel(AppConfig.isDebug());
            // Only the host part of the plugin update URL is passed, so it reflects whatever
            // ApiHostManager has stored by this point.
            SceManager.setUpgradeHost(Uri.parse(ApiHostManager.getInstance().getPluginUpdateUrl()).getHost());
            String argsStr = SceManager.buildParams(AppConfig.getAppId(), CommonUtil.getDeviceId(appContext), AppConfig.getChannel());
            SceManager.getInstance().start(appContext, argsStr);
        }).start();

        UpgradeCheckCallback upgradeCallback = new UpgradeCheckCallback(this);
        // Check self-upgrade
        UpgradeOptions.Builder builder = new UpgradeOptions.Builder(appContext);
        builder.url = ApiHostManager.instance.buildHostUrl(ApiEndpoint.API_APK_UPDATE);
        builder.channel = AppConfig.getChannel();
        builder.responseParser = new UpgradeResponseParser();
        UpgradeOptions upgradeOptions = new UpgradeOptions(builder, null);

        UpgradeChecker upgradeChecker = new UpgradeChecker(appContext);
        upgradeChecker.listener = new UpgradeResultHandler(upgradeCallback, appContext);
        upgradeChecker.options = upgradeOptions;
        new UpgradeCheckTask(upgradeChecker.new ResultDispatcher(null))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpgradeOptions[]{upgradeChecker.options});

        PluginManager.loadPlugins(appContext, ApiHostManager.getInstance().getPluginUpdateUrl(),
                CommonUtil.getHeaders(appContext),
                this::onApiReady);

        new PostInitThread(this).start();
    }

    /**
     * Runs when plugin loading completes; it goes on to load the host plugin, whose result arrives
     * in onInitDone.
     */
    public void onApiReady(List plugins) {
        PluginManager.loadHost(appContext, "com.ralredor.hoteltv.play.LiveHost", this::onInitDone);
    }

    public void onInitDone(int status) {
        PluginManager.setDeviceInfo(CommonUtil.getDeviceInfo(appContext));
        ReportManager.init(LiveApplication.appContext);
        PluginManager.setDebug(AppConfig.testMode);
        EpgManager.INSTANCE.init(appContext);
        // This step is counted as done before StatisticsManager.init runs.
        countDown();

        StatisticsManager.INSTANCE.init(appContext, AppConfig.testMode);
    }

    /**
     * Requires startInit to have passed the network check, as initLatch is null before then.
     */
    public final synchronized void countDown() {
        initLatch.countDown();
    }

    public interface InitListener {

    }

}
