/*
 * Second bound service that behaves like P2PService under its own class and log tag. Each onBind
 * returns a CompatServiceBinder whose methods forward to this instance's P2PEngine, except reset,
 * which is empty. The engine is created in onCreate and initialised on the first bind only: on a
 * P2PInitThread if that bind arrives on the main thread, else directly. shutdown stops the engine
 * and then the service.
 */
package com.ralredor.p2p;

import app.epg.CommonUtil;
import common.IP2PService;
import common.P2PEngine;
import common.P2PInitThread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class P2PServiceCompat extends Service {
    /**
     * A fresh binder is made per bind, and all of them reach the single engine field of the
     * enclosing service.
     */
    public class CompatServiceBinder extends IP2PService.Stub {

        @Override
        public String query(String url) {
            return p2pEngine.query(url);
        }

        @Override
        public void shutdown() {
            p2pEngine.shutdown();
            // The service stops itself only after the engine has been shut down.
            P2PServiceCompat.this.stopSelf();
        }

        @Override
        public void setLimit(long limit) {
            p2pEngine.setLimit(limit);
        }

        @Override
        public void reset() {
            // no-op
        }

        @Override
        public void addTask(String url) {
            p2pEngine.addTask(url);
        }

    }

    /**
     * Assigned in onCreate, ahead of any onBind, so binder calls find an engine.
     */
    public P2PEngine p2pEngine;
    /**
     * Instance flag, so the engine init happens once per service instance across all its binds.
     */
    public volatile boolean initialized;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Plugin", "P2PServiceCompat onBind");
        CompatServiceBinder binder = new CompatServiceBinder();
        // The flag turns true as soon as init is started, before a background init finishes, so
        // later binds never start a second init.
        if (!initialized) {
            Log.i("Plugin", "P2PServiceCompat Init p2p service");
            P2PEngine engine = p2pEngine;
            // CommonUtil.isMainThread decides where init runs: a new thread when called on the
            // main thread, otherwise the calling thread, which blocks until init returns.
            if (CommonUtil.isMainThread()) {
                new P2PInitThread(engine).start();
            } else {
                engine.init();
            }
            initialized = true;
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("Plugin", "P2PServiceCompat onCreate");
        super.onCreate();
        p2pEngine = new P2PEngine(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i("Plugin", "P2PServiceCompat onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Plugin", "P2PServiceCompat onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent i) {
        Log.i("Plugin", "P2PServiceCompat onUnbind");
        return super.onUnbind(i);
    }
}
