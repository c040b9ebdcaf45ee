package com.ralredor.hoteltv.main;

import androidx.fragment.app.FragmentActivity;

import app.epg.FragmentHost;

/**
 * Base of the app's activities: its fragment manager as a FragmentHost, and init, which
 * PostInitThread runs once start-up is done.
 */
public class BaseActivity extends FragmentActivity {

    public FragmentHost getFragmentHost() {
        return new FragmentHost(getSupportFragmentManager());
    }

    public void init() {
    }
}
