/*
 * Wires a PlayBackImpl into DsjMediaHost when created, then waits for two independent signals
 * before its final step. startEngine starts SceManager, and the listener it installs sets
 * engineReady. initHost registers DsjMediaHost with ProcessCleaner, and the port callback from
 * that registration runs startSce, which sets serviceReady. Whichever signal arrives second calls
 * reportSceStatus. That call publishes the service port and a success status through
 * ProcessCleaner, then restores the last channel.
 */
package com.ralredor.newlive.media;

import app.epg.ApiHostManager;
import app.epg.AppConfig;
import app.epg.CommonUtil;
import common.PlayBackImpl;
import app.epg.PlayerUtils;
import app.epg.ProcessCleaner;
import app.epg.SceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ralredor.hoteltv.main.LiveApplication;
import com.ralredor.player.ijkwidget.MediaService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DsjMediaService extends MediaService {

    /**
     * Only reportSceStatus sets this, and nothing in this class sets it back to false.
     */
    public boolean sceStarted = false;
    public final AtomicBoolean pendingStart = new AtomicBoolean(false);

    // 引擎就绪与服务就绪的先后顺序不定，两者都满足后才调用 reportSceStatus。
    public boolean engineReady = false;
    public boolean serviceReady = false;

    public final void restoreLastChannel() {
        // When CommonUtil.isEmpty reports the stored id as empty, the fixed default hotel-cctv1 is
        // used instead.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("settings.prefs", Context.MODE_MULTI_PROCESS);
        String lastChannelId = settings.getString("last_channel_id", null);
        if (CommonUtil.isEmpty(lastChannelId)) {
            ProcessCleaner.setLastChannel("hotel-cctv1");
        } else {
            ProcessCleaner.setLastChannel(lastChannelId);
        }
    }

    public void initHost(Context context, List players) {
        // Registers the host class by name with a callback that passes the port it receives on to
        // startSce, where serviceReady is set.
        ProcessCleaner.registerHost(context, DsjMediaHost.class.getName(), port -> startSce(context, port));
    }

    public void startEngine(Context context) {
        // 启动 Sce 引擎，就绪后上报状态。
        SceManager.getInstance().setListener(() -> {
            // serviceReady is checked before engineReady is set. If startSce already ran, this
            // listener reports; otherwise startSce later sees engineReady and reports itself.
            if (serviceReady) {
                reportSceStatus();
            }
            engineReady = true;
        });
        SceManager.setLogLevel(AppConfig.isDebug());
        // Only the host part of the plugin update URL is passed on.
        SceManager.setUpgradeHost(Uri.parse(ApiHostManager.getInstance().getPluginUpdateUrl()).getHost());
        String params = SceManager.buildParams(AppConfig.getAppId(), CommonUtil.getDeviceId(context), AppConfig.getChannel());
        SceManager.getInstance().start(context, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The PlayBack is created and handed to DsjMediaHost here, so host calls work only once
        // this service has been created.
        PlayBackImpl playBack = new PlayBackImpl(this);
        DsjMediaHost.setPlayBack(playBack);
        MediaService mediaService = playBack.mediaService;
        // The prepare, stop, seek and switch events of the PlayBackImpl's own MediaService are
        // routed to PlayBackImpl's static handlers.
        mediaService.onPrepareCallback = PlayBackImpl::onPrepare;
        mediaService.onStopCallback = PlayBackImpl::onStop;
        mediaService.onSeekCallback = PlayBackImpl::onSeek;
        mediaService.onSwitchCallback = PlayBackImpl::onSwitch;
    }

    public void startSce(Context context, int port) {
        // The device id and app key are set before any report made from this method and before
        // serviceReady turns true.
        ProcessCleaner.setDeviceId(CommonUtil.getDeviceId(context));
        PlayerUtils.release(LiveApplication.appContext);
        ProcessCleaner.setAppKey(AppConfig.APP_KEY);
        if (engineReady) {
            reportSceStatus();
        }
        serviceReady = true;
    }

    public final void reportSceStatus() {
        // 上报 Sce 端口和初始化状态。
        sceStarted = true;
        pendingStart.set(false);
        // The port is read from SceManager at report time, after the engine listener has fired,
        // and stored as a string.
        ProcessCleaner.put("sceServicePort", String.valueOf(SceManager.getInstance().getServicePort()));
        ProcessCleaner.put("sceInitStatus", "success");
        restoreLastChannel();
    }
}
