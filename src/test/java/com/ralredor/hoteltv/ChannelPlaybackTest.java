/*
 * Robolectric tests that drive LiveActivity through keys, touch, launch intents and LiveService
 * commands, then check which channel the ChannelManager singleton holds and which stream its
 * player opened. Each test builds the activity through start, which waits for the activity's
 * initialized flag. The @After hook tears down any activity that is still alive. The served list
 * gives four channels in three groups: hotel-info; then hotel-cctv1 and hotel-cctv12; then
 * hotel-movie. The tests rely on that order when stepping with keys.
 */
package com.ralredor.hoteltv;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.epg.AppConfig;
import app.epg.ChannelGroupInfo;
import app.epg.ChannelManager;
import app.epg.ProcessCleaner;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.main.LiveService;
import com.ralredor.hoteltv.play.LiveHost;
import com.ralredor.newlive.media.DsjMediaHost;
import com.ralredor.newlive.media.DsjMediaService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelPlaybackTest extends LiveTestBase {
    /**
     * Prefix of the channel-change actions; each test appends NEXT, PRE, BY_NUM, BY_NAME or BY_ID.
     */
    static final String A = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_";
    ActivityController<LiveActivity> controller;

    @After
    public void destroyActivity() {
        // Skips an activity that the test already destroyed itself, as the LiveService intent test
        // does.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    LiveActivity start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        LiveActivity activity = controller.get();
        // Waits on the activity's own flag, because setup returning does not mean start-up has
        // finished.
        waitFor(() -> activity.isInitialized);
        return activity;
    }

    static ChannelManager cm() {
        return ChannelManager.getInstance();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings.prefs", Context.MODE_PRIVATE);
    }

    static String current() {
        return cm().currentChannel.getChannelId();
    }

    /** The channel is current and the player opened its stream. */
    static void playing(String id) {
        assertEquals(id, current());
        // Compares the channel URL with the path in the manager's player, so a channel that is
        // only selected but not opened fails here.
        assertEquals(cm().currentChannel.url, cm().player.core.player.path);
    }

    static void keys(LiveActivity activity, int... codes) {
        for (int code : codes) {
            // Only onKeyUp is sent, and each key must report itself handled.
            assertTrue(activity.onKeyUp(code, new KeyEvent(ACTION_UP, code)));
        }
    }

    static void send(Intent intent) {
        // Uses a fresh service for each intent, started once; idling the main looper then runs
        // whatever it posted.
        Robolectric.buildService(LiveService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsTheListAndPlaysTheFirstChannel() throws Exception {
        LiveActivity activity = start(null);
        assertEquals(3, cm().validGroups.size());
        assertEquals(4, cm().channelCount);
        playing("hotel-info");
        // prepared: hideLoading drops the spinner that restartLoading delayed
        waitFor(() -> !LiveActivity.uiHandler.hasMessages(4));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void startPlaysTheLastSavedChannel() throws Exception {
        // Uses commit rather than apply, so the preference is written before the activity reads
        // it.
        prefs().edit().putString("last_channel_id", "hotel-cctv12").commit();
        start(null);
        playing("hotel-cctv12");
    }

    @Test
    public void upDownKeysWrapAroundAndSaveTheChannel() throws Exception {
        LiveActivity activity = start(null);
        // DOWN steps back and wraps from the first channel, hotel-info, to the last, hotel-movie.
        // UP steps forward, so two UPs go from hotel-movie through hotel-info to hotel-cctv1.
        keys(activity, KEYCODE_DPAD_DOWN);
        assertEquals("hotel-movie", current());
        keys(activity, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
        playing("hotel-cctv1");
        // The switch is saved under the same key that startPlaysTheLastSavedChannel preloads.
        assertEquals("hotel-cctv1", prefs().getString("last_channel_id", null));
        // a fling up is the touch counterpart of DPAD_UP
        long t = SystemClock.uptimeMillis();
        // The pointer's y falls from 600 to 400 to 200 at x 100, an upward fling, with each event
        // 20 ms after the last.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 200}};
        for (int[] move : moves) {
            activity.onTouchEvent(MotionEvent.obtain(t, t += 20, move[0], 100, move[1], 0));
        }
        // From hotel-cctv1, the fling moves one step forward, as DPAD_UP does.
        playing("hotel-cctv12");
    }

    @Test
    public void typedNumberPlaysThreeSecondsAfterTheLastDigit() throws Exception {
        LiveActivity activity = start(null);
        // a fifth digit starts the number again: 9999 then 1, 2 give 12
        keys(activity, KEYCODE_9, KEYCODE_9, KEYCODE_9, KEYCODE_9, KEYCODE_1, KEYCODE_2);
        // Idles the main looper so that posted updates to the number view have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", activity.channelNumView.getText().toString());
        assertEquals(View.VISIBLE, activity.channelNumView.getVisibility());
        // Before the delay runs out, the old channel is still playing.
        playing("hotel-info");
        // The number view hides once the delay has passed and 12 is played; after that the typed
        // number is reset to 0.
        waitFor(() -> activity.channelNumView.getVisibility() == View.GONE);
        playing("hotel-cctv12");
        assertEquals(0, activity.keyHandler.inputNumber);
    }

    @Test
    public void intentsReachTheRunningActivityThroughLiveService() throws Exception {
        start(null);
        // channel_step 2 moves two channels forward, from hotel-info to hotel-cctv12.
        send(new Intent(A + "NEXT").putExtra("channel_step", 2));
        playing("hotel-cctv12");
        // PRE without a step goes back one channel, to hotel-cctv1.
        send(new Intent(A + "PRE"));
        playing("hotel-cctv1");
        // Leading zeros drop out: 0020 is number 20, hotel-movie. Only the selection is checked
        // here, not the stream.
        send(new Intent(A + "BY_NUM").putExtra("channel_num", "0020"));
        assertEquals("hotel-movie", current());
        send(new Intent(A + "BY_NAME").putExtra("channel_name", "CCTV-12"));
        playing("hotel-cctv12");
        send(new Intent(A + "BY_ID").putExtra("channel_id", "hotel-info"));
        playing("hotel-info");
        // 12345 selects nothing, so hotel-info keeps playing.
        send(new Intent(A + "BY_NUM").putExtra("channel_num", "12345"));
        playing("hotel-info");
        // a broadcast still queued when the activity goes is not delivered
        controller.pause().stop();
        // The switch is queued while the activity is paused and stopped but still alive, and
        // destroy comes before the looper runs it.
        LiveService.switchChannelByNumber(RuntimeEnvironment.getApplication(), "2");
        controller.destroy();
        // Destroying the activity clears the global running flag.
        assertFalse(AppConfig.liveActivityRunning);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hotel-info", current());
    }

    @Test
    public void intentsStartLiveActivityWhenItIsNotRunning() throws Exception {
        // Six commands are sent while no activity is running; each one must start LiveActivity.
        Intent[] sent = {new Intent(A + "BY_NUM").putExtra("channel_num", "0012"), new Intent(A + "NEXT"),
                new Intent(A + "PRE").putExtra("channel_step", 2), new Intent(A + "BY_ID").putExtra("channel_id", "hotel-info"),
                new Intent(A + "BY_NAME").putExtra("channel_name", "CCTV-12"), new Intent(A + "BY_ID").putExtra("channel_id", "gone")};
        // Replayed in order from hotel-cctv12: NEXT goes to hotel-movie, PRE with step 2 goes back
        // to hotel-cctv1, BY_ID and BY_NAME pick their own channels, and the unknown id gone
        // leaves hotel-cctv12.
        String[] expected = {"hotel-cctv12", "hotel-movie", "hotel-cctv1", "hotel-info", "hotel-cctv12", "hotel-cctv12"};
        List<Intent> launched = new ArrayList<>();
        for (Intent intent : sent) {
            send(intent);
            // getNextStartedActivity removes the intent it returns, so each pass reads the one
            // that its own send started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
            launched.add(next);
        }
        // The launch intent carries the number as an int: 0012 became 12.
        assertEquals(12, launched.get(0).getIntExtra("channel_num", -1));
        LiveActivity activity = start(launched.get(0));
        playing(expected[0]);
        for (int i = 1; i < sent.length; i++) {
            cm().stopPlayback(); // handleLaunchIntent builds a new player
            // setIntent replaces the activity's intent, and handleLaunchIntent then treats it as a
            // new launch without recreating the activity.
            activity.setIntent(launched.get(i));
            activity.handleLaunchIntent();
            playing(expected[i]); // an unknown id resumes the current channel
        }
    }

    @Test
    public void updateChannelListRelocatesTheCurrentChannel() throws Exception {
        LiveActivity activity = start(null);
        cm().playByNumber(12);
        List<ChannelGroupInfo.ChannelGroup> groups = ChannelGroupInfo.parse(server.data.getJSONObject("channels").toString());
        // Group 1 holds hotel-cctv1 and hotel-cctv12. Reversing it moves hotel-cctv12 to index 0,
        // and the current channel follows it by id.
        Collections.reverse(groups.get(1).channels);
        activity.updateChannelList(groups);
        assertEquals("hotel-cctv12", current());
        assertEquals(0, cm().channelIndex);
        // Removing the current channel leaves hotel-cctv1 alone in group 1, so the selection moves
        // to it and the count drops from 4 to 3.
        groups.get(1).channels.remove(0);
        activity.updateChannelList(groups);
        assertEquals("hotel-cctv1", current());
        assertEquals(1, cm().groupIndex);
        assertEquals(3, cm().channelCount);
        // an empty list keeps the old one, and the keys still step through it
        activity.updateChannelList(null);
        assertEquals(3, cm().channelCount);
        // UP steps forward from hotel-cctv1 to hotel-movie in group 2.
        keys(activity, KEYCODE_DPAD_UP);
        assertEquals("hotel-movie", current());
        // a list without the selected channel's group falls back to the default channel
        activity.updateChannelList(groups.subList(0, 2));
        assertEquals("hotel-info", current());
        assertEquals(0, cm().groupIndex);
    }

    @Test
    public void playerEventsDriveThePosterAndAnErrorShowsStreamInvalid() throws Exception {
        LiveActivity activity = start(null);
        keys(activity, KEYCODE_DPAD_UP);
        // Steps the looper one task at a time just until message 6 is gone, rather than idling, so
        // the state right after it can be checked.
        while (LiveActivity.uiHandler.hasMessages(6)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, activity.posterView.getVisibility());
        waitFor(() -> activity.posterView.getVisibility() == View.GONE);
        // As in the first test, no pending message 4 means the delayed spinner was dropped.
        assertFalse(LiveActivity.uiHandler.hasMessages(4));
        // Two DOWNs go from hotel-cctv1 through hotel-info to hotel-movie, whose stream this test
        // expects to fail.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        assertEquals("hotel-movie", current());
        waitFor(() -> activity.streamInvalidView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.str_play_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.str_server_busy_tip), activity.streamInvalidView.messageView.getText().toString());
        // After the error, the view no longer holds a player.
        assertNull(cm().player.core.player);
        assertFalse(LiveActivity.uiHandler.hasMessages(4));
        // Switching away hides the invalid-stream view again.
        keys(activity, KEYCODE_DPAD_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.streamInvalidView.getVisibility());
    }

    @Test
    public void onPauseStopsAndOnResumeResumes() throws Exception {
        start(null);
        controller.pause();
        // Pausing releases the player, and resuming reopens the current channel.
        assertNull(cm().player.core.player);
        controller.resume();
        playing("hotel-info");
    }

    @Test
    public void hostBridgesForwardToTheirPlayBack() throws Exception {
        start(null);
        // The channel manager itself is the PlayBack behind LiveHost's static bridge.
        assertSame(cm(), LiveHost.sPlayBack);
        LiveHost.nextChannel();
        playing("hotel-cctv1");
        LiveHost.stopPlayback();
        assertNull(cm().player.core.player);
        // a stream that ends (here a poster) is followed by the current channel again
        LiveHost.setVideoPath("http://api.media-service.example/posters/cctv1.png", null);
        // Waits for the poster path to be replaced by the current channel's live stream.
        waitFor(() -> cm().player.core.player.path.endsWith("/live/cctv1"));

        // Only create runs and there is no bind, yet DsjMediaHost's static calls reach this
        // service's view.
        DsjMediaService service = Robolectric.buildService(DsjMediaService.class).create().get();
        String url = "http://stream.media-service.example/live/cctv12";
        DsjMediaHost.setVideoPath(url, null);
        // service.player is the view, and its player field is the current IjkMediaPlayer.
        assertEquals(url, service.player.player.path);
        // "prepared" arrives asynchronously through the view's prepared listener, so the test
        // waits for it.
        waitFor(() -> "prepared".equals(ProcessCleaner.values.get("playState")));
        DsjMediaHost.onBufferStart();
        assertEquals("buffering", ProcessCleaner.values.get("playState"));
        DsjMediaHost.stopPlayback();
        // stopPlayback is expected to release the player and then publish "stopped" through the
        // stop callback.
        assertNull(service.player.player);
        assertEquals("stopped", ProcessCleaner.values.get("playState"));
    }
}
