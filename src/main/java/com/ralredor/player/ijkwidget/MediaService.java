/*
 * Creates its view in onCreate with a prepared listener that fires onPrepareCallback. The other
 * three callbacks fire right after switchTo, seekTo and stop hand their work to the view, not when
 * the player reports back. Each callback is an optional plain field, and fire skips any that is
 * null.
 */
package com.ralredor.player.ijkwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A service that owns a player. A bind sets up the plugin host and the engine (initHost,
 * startEngine); the callbacks follow the player's prepare, stop, seek and switch.
 */
public class MediaService extends Service {
    public IjkVideoView player;
    public Runnable onPrepareCallback;
    public Runnable onStopCallback;
    public Runnable onSeekCallback;
    public Runnable onSwitchCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new IjkVideoView(this);
        // The listener is set before any path, so players that switchTo builds later inherit it.
        player.setOnPreparedListener(mp -> fire(onPrepareCallback));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Both hooks are empty in this class, so here a bind only returns a plain Binder.
        initHost(this, Collections.singletonList(player));
        startEngine(this);
        return new Binder();
    }

    public void initHost(Context context, List players) {
    }

    public void startEngine(Context context) {
    }

    public void switchTo(String path, Map<String, String> headers) {
        player.setVideoPath(path, headers);
        fire(onSwitchCallback);
    }

    public void seekTo(int position) {
        player.seekTo(position);
        fire(onSeekCallback);
    }

    public void stop() {
        player.stopPlayback();
        fire(onStopCallback);
    }

    public static void fire(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}
