/*
 * Bound Android service that gives clients a P2PEngine through the IP2PService binder. query,
 * addTask and setLimit forward to the engine, shutdown stops the engine and then the service, and
 * reset does nothing. onCreate builds the engine, and the first onBind initialises it: on a new
 * P2PInitThread when called on the main thread, inline otherwise.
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

public class P2PService extends Service {
    /**
     * Each onBind creates a new binder, but all binders share this instance's engine.
     */
    public class ServiceBinder extends IP2PService.Stub {

        @Override
        public String query(String url) {
            return p2pEngine.query(url);
        }

        @Override
        public void shutdown() {
            p2pEngine.shutdown();
            // stopSelf runs after the engine shutdown; a service created later builds a fresh
            // engine in onCreate.
            P2PService.this.stopSelf();
        }

        @Override
        public void setLimit(long limit) {
            p2pEngine.setLimit(limit);
        }

        @Override
        public void reset() {
        }

        @Override
        public void addTask(String url) {
            p2pEngine.addTask(url);
        }

    }

    /**
     * Set in onCreate, which Android calls before onBind, so binder methods find an engine.
     */
    public P2PEngine p2pEngine;
    /**
     * Per service instance, as the engine it tells of: a service created again gets a new engine.
     */
    public volatile boolean initialized;

    @Override
    public IBinder onBind(Intent intent) {

        Log.i("Plugin", "P2PService onBind");
        ServiceBinder binder = new ServiceBinder();
        // initialized is set as soon as init starts, not when it ends, so a second bind skips init
        // even while the background thread is still running.
        if (!initialized) {
            Log.i("Plugin", "P2PService Init p2p service");
            P2PEngine engine = p2pEngine;
            // Init on the main thread is moved to P2PInitThread so it does not block that thread;
            // off the main thread it runs in place.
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
        Log.i("Plugin", "P2PService onCreate");
        super.onCreate();
        p2pEngine = new P2PEngine(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i("Plugin", "P2PService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Plugin", "P2PService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent i) {
        Log.i("Plugin", "P2PService onUnbind");
        return super.onUnbind(i);
    }
}
