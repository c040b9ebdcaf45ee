/*
 * Drives the live TV activity under Robolectric. It covers key presses on the channel menu and
 * settings dialogs, the APK update dialog, network loss and return, the program guide, the loading
 * overlay and error text, double-back exit, and the drawable wrapper. start() builds the activity
 * and polls until its background init finishes. key() and network() idle the main looper after
 * acting, so posted UI work has run before any assertion. shown() returns a dialog only while it
 * is on screen, so assertNull also covers dismissal.
 */
package com.ralredor.hoteltv;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.epg.ApkUpdateDialogFactory;
import app.epg.ChannelManager;
import app.epg.ContentRequest;
import app.epg.ContentUtils;
import app.epg.DrawableWrapper;
import app.epg.EpgManager;
import app.epg.PlayBillCallback;
import app.epg.PlayerUtils;
import app.epg.TimeProvider;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.main.LiveApplication;
import com.ralredor.hoteltv.ui.NetSpeedView;
import com.ralredor.hoteltv.ui.PlayBillView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ScreensTest extends LiveTestBase {
    LiveActivity activity;
    ChannelManager cm;

    void start() throws InterruptedException {
        // setup() runs the activity through create, start and resume. Init then continues off the
        // main thread, so waitFor idles the looper until isInitialized is set.
        activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        waitFor(() -> activity.isInitialized);
        cm = ChannelManager.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void key(int code) {
        // Only a key-up is delivered, straight to the activity's handler, with no matching
        // key-down.
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    AlertDialog shown(String tag) {
        // A second fragment with the same tag fails the n < 2 check, which is how the tests catch
        // duplicate dialogs.
        long n = activity.getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(n < 2);
        // Returns null both when no fragment has the tag and when its dialog exists but is hidden.
        return f == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void okOpensChannelMenuAndMenuTheSettingsEachClosingTheOther() throws Exception {
        start();
        key(KEYCODE_DPAD_CENTER);
        key(KEYCODE_DPAD_CENTER);
        ListView list = shown("ChannelMenuDialog").getListView();
        assertEquals(4, list.getCount());
        // The entry at position 2 renders as the channel number, two spaces, then the name.
        assertEquals("12  CCTV-12", list.getItemAtPosition(2).toString());
        key(KEYCODE_MENU);
        // Pressing the menu key must close the channel menu while opening the settings.
        assertNull(shown("ChannelMenuDialog"));
        // Keeps the current player so the test can prove a new one was created after the decoder
        // change.
        IjkMediaPlayer before = cm.player.core.player;
        shadowOf(shown("SetDialog")).clickOnItem(1);
        idle();
        assertEquals(0, cm.mediaCodec);
        assertNull(shown("SetDialog"));
        // the channel on screen is opened again with the software decoder
        assertNotSame(before, cm.player.core.player);
        assertEquals(cm.currentChannel.url, cm.player.core.player.path);
        key(KEYCODE_MENU);
        key(KEYCODE_ENTER);
        // After menu and then enter, the settings dialog must be gone and the channel menu open in
        // its place.
        assertNull(shown("SetDialog"));
        shadowOf(shown("ChannelMenuDialog")).clickOnItem(2);
        idle();
        assertEquals("hotel-cctv12", cm.currentChannel.getChannelId());
        assertTrue(cm.player.core.player.path.endsWith("/live/cctv12"));
        // The newly chosen channel also plays with mediaCodec 0, so the setting carries over to
        // later channel switches.
        assertEquals(0, cm.player.core.mediaCodec);
    }

    @Test
    public void newerApkOffersToInstallItsFile() throws Exception {
        org.json.JSONObject apk = server.data.getJSONObject("apk");
        // Raising version_code to 13 makes the server offer a newer APK during start. The finally
        // block restores 12 because the server and its data are shared by every test in the class.
        apk.put("version_code", 13);
        try {
            start();
        } finally {
            apk.put("version_code", 12);
        }
        AlertDialog dialog = shown("ApkUpdateDialog");
        assertEquals("Faster channel switching", shadowOf(dialog).getMessage().toString());
        // The dialog's "apk" argument holds the downloaded file's path, which is reused for the
        // second dialog below.
        String apkPath = activity.getSupportFragmentManager().findFragmentByTag("ApkUpdateDialog").requireArguments().getString("apk");
        // no installer on the device: the update cannot be loaded
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("The update could not be loaded", ShadowToast.getTextOfLatestToast());

        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        IntentFilter apkFiles = new IntentFilter(Intent.ACTION_VIEW);
        apkFiles.addCategory(Intent.CATEGORY_DEFAULT);
        apkFiles.addDataType("application/vnd.android.package-archive");
        // Registering an activity that handles VIEW for the APK MIME type gives the install intent
        // a target, so the positive button can now start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, apkFiles);
        ApkUpdateDialogFactory.newInstance(apkPath, "", "1.13", true).show(activity.getFragmentHost(), "ApkUpdateDialog");
        shown("ApkUpdateDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data path points to an existing file, so the download really landed
        // on disk.
        assertTrue(new java.io.File(install.getData().getPath()).isFile());
    }

    void network(NetworkInfo info) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // Changing the shadow's active network alone tells the app nothing. The
        // CONNECTIVITY_ACTION broadcast is what makes it react.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void disconnectShowsOneDialogAndReconnectDismissesItAndResumes() throws Exception {
        start();
        NetworkInfo on = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(null);
        // The disconnect is sent twice. The assertion then relies on shown() failing if a second
        // dialog fragment was added.
        network(null);
        assertNotNull(shown("NetworkDisconnectedDialog"));
        IjkMediaPlayer before = cm.player.core.player;
        // Restores the network info captured before the disconnect.
        network(on);
        assertNull(shown("NetworkDisconnectedDialog"));
        assertNotSame(before, cm.player.core.player);
        assertEquals(cm.currentChannel.url, cm.player.core.player.path);
    }

    @Test
    public void aLaunchedActivityStartingBeforeTheOldOneStopsStillGetsTheDisconnectDialog() throws Exception {
        // The first activity is only paused when the second is set up, and it is stopped
        // afterwards. Stopping the older one must not keep the dialog from the newer one.
        ActivityController<LiveActivity> old = Robolectric.buildActivity(LiveActivity.class).setup().pause();
        start();
        old.stop();
        network(null);
        assertNotNull(shown("NetworkDisconnectedDialog"));
    }

    @Test
    public void reconnectBeforeInitRunsTheStartUpAgain() throws Exception {
        ConnectivityManager connectivity = LiveApplication.appContext.getSystemService(ConnectivityManager.class);
        NetworkInfo on = connectivity.getActiveNetworkInfo();
        // The network is removed before the activity exists, so startup meets no connection and
        // shows the dialog instead of finishing init.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        idle();
        assertNotNull(shown("NetworkDisconnectedDialog"));
        network(on);
        assertNull(shown("NetworkDisconnectedDialog"));
        // After the reconnect, init must complete, which shows that startup was run again.
        waitFor(() -> activity.isInitialized);
    }

    @Test
    public void programGuideShowsNameNumberAndNextTwoTitlesOrPlaceholders() throws Exception {
        start();
        PlayBillView bill = activity.playBillView;
        waitFor(() -> bill.getVisibility() == View.VISIBLE);
        // Waiting on an empty task submitted to the EPG executor, then idling, lets work queued
        // there and posted back to the main looper run before the placeholders are checked.
        EpgManager.executor.submit(() -> {}).get();
        idle();
        assertEquals("Hotel Info", bill.nameView.getText().toString());
        assertEquals("1", bill.numberView.getText().toString());
        assertEquals("Now: no program information", bill.firstChannelView.getText().toString());
        assertEquals("Next: no program information", bill.secondChannelView.getText().toString());
        long now = TimeProvider.INSTANCE.currentTimeMillis(), h = 3600000;
        String json = String.format("[{title:Old,start:%d,end:%d},{title:News,start:%d,end:%d},"
                + "{title:Film,start:%d,end:%d},{title:Late,start:%d,end:%d}]",
                now - 2 * h, now - h, now - h, now + h, now + h, now + 2 * h, now + 2 * h, now + 3 * h);
        new ContentRequest("info", new PlayBillCallback(bill)).onReceive(json);
        idle();
        assertEquals("Now: News", bill.firstChannelView.getText().toString());
        assertEquals("Next: Film", bill.secondChannelView.getText().toString());
        bill.firstChannelView.setText("");
        // After the text is cleared, message 8 is expected to fill in "Now: News" again from the
        // stored contents.
        LiveActivity.uiHandler.sendEmptyMessage(8);
        idle();
        assertEquals("Now: News", bill.firstChannelView.getText().toString());
        // All four entries are kept under "info", not only the two on screen.
        assertEquals(4, ContentUtils.getContents("info").size());
    }

    @Test
    public void loadingOverlayAndStreamErrorText() throws Exception {
        start();
        LiveActivity.uiHandler.sendEmptyMessage(4);
        idle();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals("Hotel Info", text(R.id.channel_title));
        LiveActivity.uiHandler.sendEmptyMessage(5);
        idle();
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // the speed after a hidden gap starts from 0, not from the average over the gap
        NetSpeedView speed = activity.loadingView.speedView;
        // Worked numbers: the first sample is 1 MiB. After hide the total jumps to 16 MiB. If the
        // old sample survived the hide, the 15 MiB over about 20 ms would show as a large speed
        // rather than 0Kb/s.
        ShadowTrafficStats.setTotalRxBytes(1 << 20);
        speed.updateSpeed();
        activity.loadingView.hide();
        ShadowTrafficStats.setTotalRxBytes(1 << 24);
        // The pause puts time between the two samples.
        Thread.sleep(20);
        speed.updateSpeed();
        assertEquals("0Kb/s", speed.getText().toString());
        LiveActivity.uiHandler.sendEmptyMessage(16);
        idle();
        assertEquals("The server is busy, please try again later", text(R.id.play_error_msg_txt));
        // With PlayerUtils.config present, message 16 gives the busy text. Once config is null,
        // the same message gives the no-data text instead.
        PlayerUtils.config = null;
        LiveActivity.uiHandler.sendEmptyMessage(16);
        idle();
        assertEquals("No data for this channel yet", text(R.id.play_error_msg_txt));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsSlowerShowsTheToastAgain() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Moving the last press back 2001 ms puts it just outside the two-second window. The next
        // press then counts as a first press again and shows a second toast. The third press falls
        // inside the window and finishes the activity.
        activity.lastBackPressTime -= 2001;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawableWrapperForwardsBoundsAndState() {
        ColorDrawable inner = new ColorDrawable();
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        wrapper.setBounds(1, 2, 30, 40);
        int[] pressed = {android.R.attr.state_pressed};
        wrapper.setState(pressed);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        assertArrayEquals(pressed, inner.getState());
        // hiding the wrapper hides the wrapped drawable too
        assertTrue(wrapper.setVisible(false, false));
        assertFalse(inner.isVisible());
    }
}
