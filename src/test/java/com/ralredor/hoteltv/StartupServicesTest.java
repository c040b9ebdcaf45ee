/*
 * Tests app startup and the background services. The activity's init is checked against normal and
 * missing server answers, and the P2P binders must reach the engine across a shutdown and rebind.
 * The media service must publish its status into ProcessCleaner's shared values whichever of its
 * two start steps comes first. A CallbackReceiver must still deliver results after a Parcel round
 * trip. bind() binds with BIND_AUTO_CREATE and polls until the connection has received a binder.
 */
package com.ralredor.hoteltv;

import static android.content.Context.BIND_AUTO_CREATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.epg.CallbackReceiver;
import app.epg.ChannelManager;
import app.epg.ProcessCleaner;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.play.LiveHost;
import com.ralredor.newlive.media.DsjMediaHost;
import com.ralredor.newlive.media.DsjMediaService;
import com.ralredor.p2p.P2PService;
import com.ralredor.p2p.P2PServiceCompat;

import common.IP2PService;
import common.PlayBackImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class StartupServicesTest extends LiveTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric hands over the binder through the main looper, which is why bind() waits on this
     * field with waitFor instead of reading it right away.
     */
    static class Conn implements ServiceConnection {
        IBinder binder;

        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    Conn bind(Class<?> service) throws Exception {
        Conn conn = new Conn();
        assertTrue(app.bindService(new Intent(app, service), conn, BIND_AUTO_CREATE));
        waitFor(() -> conn.binder != null);
        return conn;
    }

    static Object dialog(LiveActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startupChainRunsInitAndSameVersionBringsNoUpdate() throws Exception {
        // Clearing the record first means the containsKey check below proves this activity made
        // the upgrade request.
        server.received.clear();
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        waitFor(() -> activity.isInitialized);
        assertTrue(server.received.containsKey("/api/v1/upgrade"));
        // After init, LiveHost's playback hook must be the ChannelManager singleton.
        assertSame(ChannelManager.getInstance(), LiveHost.sPlayBack);
        assertNull(dialog(activity, "ApkUpdateDialog"));
    }

    @Test
    public void failedAnswersStillReachInit() throws Exception {
        JSONObject data = server.data;
        // Removing these keys makes the server's answers for them fail. The finally block puts
        // them back because server.data is shared by every test in the class.
        Object apk = data.remove("apk"), plugins = data.remove("plugins"), sce = data.remove("sce");
        Object channels = data.remove("channels");
        try {
            LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
            waitFor(() -> activity.isInitialized);
            assertNull(dialog(activity, "ApkUpdateDialog"));
            // no channel list: nothing is selected or played
            assertNull(ChannelManager.getInstance().currentChannel);
            assertNull(ChannelManager.getInstance().player.core.player);
        } finally {
            data.put("apk", apk).put("plugins", plugins).put("sce", sce).put("channels", channels);
        }
    }

    @Test
    public void dsjMediaServiceBindPublishesSceStatus() throws Exception {
        // commit writes synchronously, so the stored channel id is in place before the service
        // reads it at bind time.
        app.getSharedPreferences("settings.prefs", 0).edit().putString("last_channel_id", "hotel-cctv12").commit();
        bind(DsjMediaService.class);
        // Waits until sceInitStatus is published, then checks the other values.
        waitFor(() -> ProcessCleaner.values.containsKey("sceInitStatus"));
        assertTrue(DsjMediaHost.sPlayBack instanceof PlayBackImpl);
        assertTrue(ProcessCleaner.hosts.contains(DsjMediaHost.class.getName()));
        assertEquals("success", ProcessCleaner.values.get("sceInitStatus"));
        assertEquals("6990", ProcessCleaner.values.get("sceServicePort"));
        assertEquals("hotel-cctv12", ProcessCleaner.values.get("lastChannel"));
    }

    @Test
    public void dsjMediaServiceReportsOnceInEitherOrder() throws Exception {
        // The first pass readies the engine and then calls startSce. The second pass calls
        // initHost first and startEngine after. In both passes nothing may be published after the
        // first step alone, and the status must appear once both steps have run.
        for (boolean engineFirst : new boolean[]{true, false}) {
            // Clears the shared values so the second pass cannot see what the first pass
            // published.
            ProcessCleaner.cleanUp();
            DsjMediaService service = Robolectric.buildService(DsjMediaService.class).create().get();
            if (engineFirst) {
                service.startEngine(service);
                waitFor(() -> service.engineReady);
            } else {
                service.initHost(service, null);
            }
            assertFalse(ProcessCleaner.values.containsKey("sceInitStatus"));
            if (engineFirst) {
                service.startSce(service, 6990);
            } else {
                service.startEngine(service);
            }
            waitFor(() -> ProcessCleaner.values.containsKey("sceInitStatus"));
            // No last channel is stored in this test, and lastChannel is expected to be
            // hotel-cctv1.
            assertEquals("hotel-cctv1", ProcessCleaner.values.get("lastChannel"));
        }
    }

    @Test
    public void p2pBindersReachTheEngine() throws Exception {
        String url = "http://stream.media-service.example/live/cctv1";
        // Both service classes must give the same results.
        for (Class<?> type : new Class<?>[]{P2PService.class, P2PServiceCompat.class}) {
            Conn conn = bind(type);
            IP2PService p2p = (IP2PService) conn.binder;
            p2p.addTask(url);
            waitFor(() -> query(p2p, url) != null);
            // The expected answer is the engine's local address with the source URL as the url
            // parameter. Uri.encode escapes its ':' and '/' characters, giving "http%3A%2F%2F...".
            assertEquals("http://127.0.0.1:6990/p2p?url=" + Uri.encode(url), p2p.query(url));
            p2p.shutdown();
            assertNull(p2p.query(url));
            // the service, stopped, is created again by the next bind and starts a new engine
            app.unbindService(conn);
            IP2PService again = (IP2PService) bind(type).binder;
            again.addTask(url);
            waitFor(() -> query(again, url) != null);
        }
    }

    /**
     * The BooleanSupplier passed to waitFor cannot throw checked exceptions, so any failure from
     * query is rethrown as an AssertionError.
     */
    static String query(IP2PService p2p, String url) {
        try {
            return p2p.query(url);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void callbackResultThroughParcelReachesOnResult() {
        Bundle[] got = new Bundle[1];
        Parcel empty = Parcel.obtain(), parcel = Parcel.obtain();
        CallbackReceiver receiver = new CallbackReceiver(empty) {
            @Override
            public void onResult(int resultCode, Bundle resultData) {
                resultData.putInt("code", resultCode);
                got[0] = resultData;
            }
        };
        receiver.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the data written above instead of at its end.
        parcel.setDataPosition(0);
        Bundle data = new Bundle();
        // sendResult is called on the copy read back from the parcel. The original's onResult must
        // receive the same Bundle object and the code 7.
        CallbackReceiver.CREATOR.createFromParcel(parcel).sendResult(7, data);
        assertSame(data, got[0]);
        assertEquals(7, data.getInt("code"));
    }
}
