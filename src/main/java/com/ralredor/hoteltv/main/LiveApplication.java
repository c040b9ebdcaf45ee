/*
 * Sets up the application process. attachBaseContext stores the app context before any component
 * runs, and onCreate calls AppConfig.init. Only the main process then initialises the SDK, the API
 * host manager, foreground tracking and Umeng analytics. Other processes just give ApiHostManager
 * a preferences helper named hoteltv_api. LiveActivity reads the foreground flag kept here when it
 * handles connectivity changes.
 */
package com.ralredor.hoteltv.main;

import app.epg.ApiHostManager;
import app.epg.AppConfig;
import app.epg.ContextInitializer;
import app.epg.PrefsHelper;
import app.epg.SdkInitializer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class LiveApplication extends Application {
    /**
     * Set in attachBaseContext, before onCreate, and used by LiveActivity to build the player and
     * to flush analytics before killing the process.
     */
    public static Context appContext;

    public final void initSdk() {
        SdkInitializer.getInstance(this).init();
        ApiHostManager.getInstance().init(this);
        registerLifecycleCallbacks();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
        ContextInitializer.install(this);
    }

    public final void initUmeng() {
        // Umeng logging is on only in debug builds, and page views are collected automatically.
        UMConfigure.setLogEnabled(AppConfig.isDebug());
        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", "default", 2, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts started activities: a new activity starts before the one it replaces stops.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // For example, going from A to B gives counts 1, 2, then 1 when A stops, so the
                // flag stays true; it becomes false only when the count drops to 0.
                AppConfig.isForeground = ++started > 0;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppConfig.isForeground = --started > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init("default", "com.ralredor.hoteltv", "YOUR_APP_SECRET", "1.12", 12, "release");
        // initSdk also registers the foreground counter, so isForeground is tracked only in the
        // main process.
        if (AppConfig.isMainProcess(this)) {
            initSdk();
            initUmeng();
        } else {
            // The service processes read the API hosts that the main process stores.
            ApiHostManager.getInstance().prefs = new PrefsHelper(this, "hoteltv_api");
        }
    }
}
