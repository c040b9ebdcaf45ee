/*
 * Creates one SceServiceHelper lazily and starts it on each onBind call with that call's intent.
 * It returns a binder whose isReady and getPort read the helper's state at the moment they are
 * asked, and onDestroy stops the helper.
 */
package com.dsj.scloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.epg.ISceService;
import app.epg.SceServiceHelper;

/**
 * Runs the SCE engine through SceServiceHelper, started with the bind intent's parameters.
 */
public class SceService extends Service {
    public SceServiceHelper helper;

    @Override
    public IBinder onBind(Intent intent) {
        if (helper == null) {
            helper = new SceServiceHelper(this);
        }
        helper.start(intent, this);
        return new ISceService.Stub() {
            @Override
            public boolean isReady() {
                return helper.isRunning();
            }

            @Override
            public long getPort() {
                return helper.getPort();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service that is destroyed without ever having been bound.
        if (helper != null) {
            helper.stop();
        }
    }
}
