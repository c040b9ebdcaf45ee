/*
 * Runs the live TV screen and connects its views, remote-control keys, touch gestures and two
 * broadcast receivers to the shared ChannelManager singleton, which holds the channel list and the
 * player. onCreate registers the receivers, sets the layout, starts AppInitializer and makes this
 * activity the manager's listener and player container. The listener callbacks then drive the UI,
 * mostly by posting coded messages to the static main-thread UiHandler. Channel changes can come
 * from key presses, in-process broadcasts or the launch intent, and each ends in a ChannelManager
 * play call. Playback stops on pause and resumes on every resume after the first, and finish ends
 * the whole process.
 */
package com.ralredor.hoteltv.main;

import app.epg.AppConfig;
import app.epg.ApkUpdateDialogFactory;
import app.epg.AppInitializer;
import app.epg.ChannelGroupInfo;
import app.epg.ChannelManager;
import app.epg.ChannelMenuDialog;
import app.epg.ChannelNumberTask;
import app.epg.ChannelPlayer;
import app.epg.CommonUtil;
import app.epg.FragmentHost;
import app.epg.KeyEventHandler;
import app.epg.LiveGestureListener;
import app.epg.LocalBroadcaster;
import app.epg.NetworkDisconnectedDialog;
import app.epg.PlayerEventListener;
import app.epg.PlayerStateListener;
import app.epg.PlayerUtils;
import app.epg.ProcessCleaner;
import app.epg.ProgramInfo;
import app.epg.ScreenUtil;
import app.epg.SetDialog;
import app.epg.ToastUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ralredor.hoteltv.R;
import com.ralredor.hoteltv.ui.PlayBillView;
import com.ralredor.hoteltv.ui.PlayLoadingView;
import com.ralredor.hoteltv.ui.StreamInvalidView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class LiveActivity extends BaseActivity implements AppInitializer.InitListener, ChannelManager.ChannelListener {
    
    /**
     * Static, and set only in initHandlers, so it stays null until init runs; every poster and
     * loading method checks it before posting.
     */
    public static UiHandler uiHandler;
    /**
     * The overlay views are looked up in findViews and changed only by UiHandler messages, which
     * keeps every view change on the main thread.
     */
    public ImageView posterView;

    public PlayLoadingView loadingView;

    public PlayBillView playBillView;

    public StreamInvalidView streamInvalidView;

    public TextView channelNumView;
    
    /**
     * Turns message codes into view changes: 1 makes the window background transparent; 4 and 5
     * show and hide the loading view; 6 and 7 show and clear the poster; 8 and 9 show and hide the
     * play bill; 18 and 19 show and hide the typed channel number; 16 and 17 show and hide the
     * invalid-stream view; 20 shows the failed-APK toast.
     */
    public static class UiHandler extends Handler {

        /**
         * A weak reference, so queued or delayed messages do not keep a destroyed activity in
         * memory.
         */
        public final WeakReference<LiveActivity> activityRef;

        public UiHandler(LiveActivity activity) {
            // Bound to the main looper whatever thread creates it, so messages posted from player
            // or timer threads still update views on the UI thread.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the reference has been cleared, activity is null and the case throws; the catch
            // below swallows that and any other exception, so a stale message has no effect.
            try {
                LiveActivity activity = activityRef.get();
                switch (msg.what) {
                    case 1: {
                        activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
                        break;
                    }
                    case 4: {
                        activity.loadingView.show();
                        break;
                    }
                    case 5: {
                        activity.loadingView.hide();
                        break;
                    }
                    case 6: {
                        // The poster is anchored to the bottom. arg1 and arg2 hold its width and
                        // height in design pixels, and obj holds the path that Glide loads.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM;
                        // Scale from a 1920x1080 design size to the actual screen size
                        params.width = (int) (ScreenUtil.getInstance().screenWidth / 1920.0F * msg.arg1);
                        // For example, arg1 = 480 on a screen 1280 pixels wide gives 1280 / 1920 ×
                        // 480 = 320; the int cast drops any fraction.
                        params.height = (int) (ScreenUtil.getInstance().screenHeight / 1080.0F * msg.arg2);
                        activity.posterView.setLayoutParams(params);
                        activity.posterView.setVisibility(View.VISIBLE);
                        String posterPath = (String) msg.obj;
                        Glide.with((Context) activity)
                                .load(posterPath)
                                .into(activity.posterView);
                        break;
                    }
                    case 7: {
                        // The drawable is cleared as well as hidden, so the next poster does not
                        // briefly show the old image.
                        activity.posterView.setImageDrawable(null);
                        activity.posterView.setVisibility(View.GONE);
                        break;
                    }
                    case 8: {
                        activity.playBillView.showCurrentProgram();
                        break;
                    }
                    case 9: {
                        activity.playBillView.setVisibility(View.GONE);
                        break;
                    }
                    case 18: {
                        // arg1 carries the digits typed so far, as built in onKeyUp.
                        int num = msg.arg1;
                        activity.channelNumView.setText(String.valueOf(num));
                        activity.channelNumView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 19: {
                        activity.channelNumView.setVisibility(View.GONE);
                        break;
                    }
                    case 16: {
                        StreamInvalidView streamView = activity.streamInvalidView;
                        // The text depends on whether PlayerUtils.config has been loaded: when it
                        // is null the no-data tip is shown, otherwise the server-busy tip.
                        int strId = PlayerUtils.config == null ? R.string.str_no_data_tip : R.string.str_server_busy_tip;
                        streamView.messageView.setText(strId);
                        streamView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 17: {
                        activity.streamInvalidView.setVisibility(View.GONE);
                        break;
                    }
                    case 20: {
                        ToastUtil.show(activity, R.string.str_loading_apk_failed);
                        break;
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The same five actions are read from the launch intent in handleLaunchIntent and from
     * in-process broadcasts in ChannelKeyReceiver. Their extras are channel_step, channel_id,
     * channel_num and channel_name.
     */
    private static final String ACTION_CHANGE_CHANNEL_PRE = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_PRE";
    private static final String ACTION_CHANGE_CHANNEL_NEXT = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_NEXT";
    private static final String ACTION_CHANGE_CHANNEL_BY_ID = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_ID";
    private static final String ACTION_CHANGE_CHANNEL_BY_NUM = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NUM";
    private static final String ACTION_CHANGE_CHANNEL_BY_NAME = "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NAME";

    /**
     * Lets the first onResume skip resumePlayback, because initial playback is started from init
     * through handleLaunchIntent.
     */
    public boolean isFirstResume = true;
    /**
     * Set at the end of init. On reconnect, ConnectivityReceiver uses it to choose between
     * resuming playback and running AppInitializer again.
     */
    public boolean isInitialized = false;
    /**
     * Set when the disconnection dialog is shown. A reconnect does something only while this is
     * true, so repeated "connected" broadcasts have no effect.
     */
    public boolean isNetworkDisconnected = false;
    /**
     * Starts at -1, so the first back press always gives now - (-1) > 2000 and shows the exit
     * toast instead of finishing.
     */
    public long lastBackPressTime = -1;
    public GestureDetector gestureDetector;
    public KeyEventHandler keyHandler;

    public ChannelKeyReceiver channelKeyReceiver;
    public ConnectivityReceiver connectivityReceiver;

    /**
     * Must run after setContentView in onCreate, or every lookup returns null.
     */
    public final void findViews() {
        posterView = findViewById(R.id.poster_view);
        loadingView = findViewById(R.id.loading_view);
        playBillView = findViewById(R.id.program_guide_view);
        streamInvalidView = findViewById(R.id.stream_invalid_view);
        channelNumView = findViewById(R.id.channel_num_view);
    }

    /**
     * Replaces the static uiHandler with one bound to this instance. The key handler and the
     * gesture listener also keep a reference to this activity.
     */
    public final void initHandlers() {
        uiHandler = new UiHandler(this);
        keyHandler = new KeyEventHandler(this);
        gestureDetector = new GestureDetector(this, new LiveGestureListener(this));
    }

    /**
     * Runs as the AppInitializer callback. Views are found before uiHandler exists, so no message
     * can reach null views. isInitialized is set even when handleLaunchIntent swallows an error.
     */
    @Override
    public void init() {
        findViews();
        initHandlers();
        handleLaunchIntent();
        isInitialized = true;
    }

    @Override
    public void hidePoster() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(7);
        }
    }

    @Override
    public void showErrorToast() {
        ToastUtil.show(this, R.string.str_play_failed);
    }

    @Override
    public void showApkUpdateDialog(File apkFile, ProgramInfo info) {
        ApkUpdateDialogFactory.newInstance(apkFile.getAbsolutePath(), info.getGroup(), info.getName(), info.isHidden())
                .show(getFragmentHost(), "ApkUpdateDialog");
    }

    /**
     * Removes any pending delayed show posted by restartLoading, so the spinner cannot reappear
     * after it has been hidden.
     */
    @Override
    public void hideLoading() {
        if (uiHandler != null) {
            uiHandler.removeMessages(4);
            uiHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Hides the spinner now and shows it again after 2 s unless hideLoading runs first. Removing
     * the earlier code 4 keeps at most one delayed show queued.
     */
    @Override
    public void restartLoading() {
        if (uiHandler != null) {
            uiHandler.removeMessages(4);
            uiHandler.sendEmptyMessage(5);
            uiHandler.sendEmptyMessageDelayed(4, 2000L);
        }
    }

    /**
     * Hides the play bill and dismisses the settings dialog, so only one of the two dialogs is
     * open at a time. The fragment already under the tag is reused rather than stacking a second
     * one.
     */
    @Override
    public void showChannelMenu() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(9);
        }

        Fragment settingFrag = getFragmentHost().findByTag("SetDialog");
        if (settingFrag instanceof SetDialog) {
            ((SetDialog) settingFrag).dismissDialog();
        }

        FragmentHost fragmentHost = getFragmentHost();
        Fragment frag = fragmentHost.findByTag("ChannelMenuDialog");
        ChannelMenuDialog channelMenu;
        if (frag instanceof ChannelMenuDialog) {
            channelMenu = (ChannelMenuDialog) frag;
        } else {
            channelMenu = new ChannelMenuDialog();
            channelMenu.setDialogStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog);
        }
        channelMenu.show(fragmentHost, "ChannelMenuDialog");
    }

    /**
     * Mirrors showChannelMenu with the roles swapped: it hides the play bill, closes the channel
     * menu, then reuses or creates the settings dialog.
     */
    @Override
    public void showSettingsDialog() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(9);
        }

        Fragment channelMenuFrag = getFragmentHost().findByTag("ChannelMenuDialog");
        if (channelMenuFrag instanceof ChannelMenuDialog) {
            ((ChannelMenuDialog) channelMenuFrag).dismissDialog();
        }

        FragmentHost fragmentHost = getFragmentHost();
        Fragment frag = fragmentHost.findByTag("SetDialog");
        SetDialog settingDialog;
        if (frag instanceof SetDialog) {
            settingDialog = (SetDialog) frag;
        } else {
            settingDialog = new SetDialog();
            settingDialog.setDialogStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog);
        }
        settingDialog.show(fragmentHost, "SetDialog");
    }

    /**
     * Replaces the channel list and recounts channelCount. On null or empty input validGroups,
     * channelCount and the current selection keep their previous values.
     */
    @Override
    public void updateChannelList(List<ChannelGroupInfo.ChannelGroup> groups) {
        ChannelManager manager = ChannelManager.getInstance();
        // Assigned before the lock and the emptiness check, so allGroups takes the new value even
        // when it is null or empty.
        manager.allGroups = groups;
        synchronized (manager) {
            if (manager.allGroups != null && !manager.allGroups.isEmpty()) {
                manager.channelCount = 0;
                if (manager.validGroups == null) {
                    manager.validGroups = new ArrayList<>(manager.allGroups.size());
                } else {
                    manager.validGroups.clear();
                }
                // Keep only groups that contain channels
                for (ChannelGroupInfo.ChannelGroup group : manager.allGroups) {
                    List<ChannelGroupInfo.Channel> channels = group.channels;
                    if (channels.isEmpty()) {
                        continue;
                    }
                    manager.validGroups.add(group);
                    manager.channelCount += channels.size();
                }
                // The group is matched by position, not by identity. For example, a selection at
                // group 1, index 3 with id "A", when refreshed so that group 1 now holds "A" at
                // index 1, moves channelIndex to 1; if "A" is no longer there, index 0 is chosen.
                if (manager.groupIndex != -1 && manager.groupIndex < manager.validGroups.size()
                        && manager.channelIndex != -1 && manager.currentChannel != null) {
                    // Relocate the current channel inside its group after the list changed
                    String currentId = manager.currentChannel.getChannelId();
                    List<ChannelGroupInfo.Channel> channels = manager.validGroups.get(manager.groupIndex).channels;
                    if (manager.channelIndex > channels.size() - 1
                            || !channels.get(manager.channelIndex).getChannelId().equals(currentId)) {
                        manager.currentChannel = null;
                        for (int i = 0; i < channels.size(); i++) {
                            ChannelGroupInfo.Channel channel = channels.get(i);
                            if (currentId.equals(channel.getChannelId())) {
                                manager.currentChannel = channel;
                                manager.channelIndex = i;
                                break;
                            }
                        }
                        if (manager.currentChannel == null) {
                            manager.channelIndex = 0;
                            // validGroups holds only groups that have channels, so index 0 always
                            // exists here.
                            manager.currentChannel = channels.get(0);
                        }
                    }
                } else {
                    // With no previous selection, or when its group is gone, the manager picks its
                    // own default channel.
                    manager.selectDefaultChannel();
                }
            }
        }
    }

    /**
     * Sets isNetworkDisconnected so a later reconnect dismisses the dialog. The dialog is reused
     * by tag if it is already attached.
     */
    public final void showNetworkDialog() {
        isNetworkDisconnected = true;
        FragmentHost fragmentHost = getFragmentHost();
        Fragment frag = fragmentHost.findByTag("NetworkDisconnectedDialog");
        NetworkDisconnectedDialog dialog;
        if (frag instanceof NetworkDisconnectedDialog) {
            dialog = (NetworkDisconnectedDialog) frag;
        } else {
            dialog = new NetworkDisconnectedDialog();
            dialog.setDialogStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        }
        dialog.show(fragmentHost, "NetworkDisconnectedDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy.
        AppConfig.liveActivityRunning = true;
        channelKeyReceiver = new ChannelKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHANGE_CHANNEL_PRE);
        intentFilter.addAction(ACTION_CHANGE_CHANNEL_NEXT);
        intentFilter.addAction(ACTION_CHANGE_CHANNEL_BY_ID);
        intentFilter.addAction(ACTION_CHANGE_CHANNEL_BY_NUM);
        intentFilter.addAction(ACTION_CHANGE_CHANNEL_BY_NAME);
        // Register the channel receiver with the in-process broadcaster, per receiver and per action
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(this);
        ChannelKeyReceiver receiver = channelKeyReceiver;
        // Locks the receivers map, as onDestroy does when unregistering. A single Registration
        // object goes into both maps: under its receiver and under each of its actions.
        synchronized (broadcaster.receivers) {
            LocalBroadcaster.Registration registration = new LocalBroadcaster.Registration(intentFilter, receiver);
            ArrayList<LocalBroadcaster.Registration> registrations = broadcaster.receivers.get(receiver);
            if (registrations == null) {
                registrations = new ArrayList<>(1);
                broadcaster.receivers.put(receiver, registrations);
            }
            registrations.add(registration);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<LocalBroadcaster.Registration> entries = broadcaster.actions.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    broadcaster.actions.put(action, entries);
                }
                entries.add(registration);
            }
        }
        // Connectivity comes from the system broadcast, unlike channel changes, which use the
        // in-process broadcaster; onDestroy unregisters both.
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connFilter);
        setContentView(R.layout.activity_live);
        new AppInitializer(this).startInit();
        // The manager's container is used when handleLaunchIntent builds the ChannelPlayer, and
        // its listener receives this activity's callbacks.
        ChannelManager manager = ChannelManager.getInstance();
        ViewGroup container = findViewById(R.id.player_container);
        manager.listener = this;
        manager.container = container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.liveActivityRunning = false;
        if (channelKeyReceiver != null) {
            // Remove the channel receiver from the in-process broadcaster and mark its entries dead
            LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(this);
            ChannelKeyReceiver receiver = channelKeyReceiver;
            synchronized (broadcaster.receivers) {
                ArrayList<LocalBroadcaster.Registration> registrations = broadcaster.receivers.remove(receiver);
                if (registrations != null) {
                    // Each list is walked backward, so removing by index does not skip the next
                    // entry. Action lists left empty are dropped, so the actions map never keeps
                    // an empty key.
                    for (int i = registrations.size() - 1; i >= 0; i--) {
                        LocalBroadcaster.Registration registration = registrations.get(i);
                        registration.dead = true;
                        for (int j = 0; j < registration.filter.countActions(); j++) {
                            String action = registration.filter.getAction(j);
                            ArrayList<LocalBroadcaster.Registration> entries = broadcaster.actions.get(action);
                            if (entries != null) {
                                for (int k = entries.size() - 1; k >= 0; k--) {
                                    LocalBroadcaster.Registration entry = entries.get(k);
                                    if (entry.receiver == receiver) {
                                        entry.dead = true;
                                        entries.remove(k);
                                    }
                                }
                                if (entries.size() <= 0) {
                                    broadcaster.actions.remove(action);
                                }
                            }
                        }
                    }
                }
            }
            channelKeyReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        ProcessCleaner.cleanUp();
    }

    /**
     * Creates a new ChannelPlayer in the manager's container and attaches its event and state
     * listeners. If the launch action is one of the channel-change actions, it tries that change;
     * otherwise, or when the play call returns false, it resumes playback. Missing extras default
     * to a step of 1 and a number of -1.
     */
    public final void handleLaunchIntent() {
        ChannelManager cm;
        boolean processed = false;
        try {
            cm = ChannelManager.getInstance();
            cm.player = new ChannelPlayer(LiveApplication.appContext, cm.container);
            cm.player.eventListener = new PlayerEventListener(cm);
            cm.player.stateListener = new PlayerStateListener(cm);
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // The substring test only filters early; the switch still needs an exact match, so
                // any other action containing the text falls through to resumePlayback.
                if (!CommonUtil.isEmpty(action) && action.contains("CHANGE_CHANNEL")) {
                    switch (action) {
                        case ACTION_CHANGE_CHANNEL_PRE: {
                            processed = cm.playPrevious(intent.getIntExtra("channel_step", 1));
                            break;
                        }
                        case ACTION_CHANGE_CHANNEL_NEXT: {
                            processed = cm.playNext(intent.getIntExtra("channel_step", 1));
                            break;
                        }
                        case ACTION_CHANGE_CHANNEL_BY_ID: {
                            processed = cm.playById(intent.getStringExtra("channel_id"));
                            break;
                        }
                        case ACTION_CHANGE_CHANNEL_BY_NUM: {
                            processed = cm.playByNumber(intent.getIntExtra("channel_num", -1));
                            break;
                        }
                        case ACTION_CHANGE_CHANNEL_BY_NAME: {
                            processed = cm.playByName(intent.getStringExtra("channel_name"));
                            break;
                        }
                    }
                }
            }
            if (!processed) {
                cm.resumePlayback();
            }
        } catch (Throwable ignored) {
            return;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyEventHandler handler = keyHandler;
        if (handler != null) {
            boolean handled = false;
            // Handles only the first key-up of a press. BACK always goes to super, which calls
            // onBackPressed.
            if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0
                    && keyCode != KeyEvent.KEYCODE_BACK) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    handler.activity.showChannelMenu();
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    handler.activity.showSettingsDialog();
                    handled = true;
                } else {
                    ChannelManager manager = ChannelManager.getInstance();
                    // Up moves to the next channel and down to the previous one, one channel at a
                    // time.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                        manager.playNext(1);
                        handled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        manager.playPrevious(1);
                        handled = true;
                    } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        int digit = keyCode - KeyEvent.KEYCODE_0;
                        // Collect typed digits into a channel number of at most four digits
                        if ((handler.inputNumber = handler.inputNumber * 10 + digit) > 9999) {
                            handler.inputNumber = digit;
                        }
                        int number = handler.inputNumber;
                        if (uiHandler != null) {
                            Message message = Message.obtain();
                            message.what = 18;
                            message.arg1 = number;
                            uiHandler.sendMessage(message);
                        }
                        // Switch to the typed number once no further digit arrives within three seconds
                        TimerTask pending = handler.pendingTask;
                        // Cancels the earlier timer, so only the timer for the last digit can
                        // fire.
                        if (pending != null) {
                            pending.cancel();
                            handler.pendingTask = null;
                        }
                        ChannelNumberTask task = new ChannelNumberTask(handler, manager);
                        handler.pendingTask = task;
                        handler.timer.schedule(task, 3000L);
                        handled = true;
                    }
                }
            }
            if (handled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        List<ChannelGroupInfo.ChannelGroup> list = ChannelManager.getInstance().validGroups;
        // Skipped on the first resume and while no channel list is loaded, since playback cannot
        // resume without channels.
        if (list != null && !list.isEmpty() && !isFirstResume) {
            ChannelManager.getInstance().resumePlayback();
        }
        isFirstResume = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground; onResume starts it again.
        ChannelManager.getInstance().stopPlayback();
    }

    @Override
    public void finish() {
        super.finish();
        ChannelManager.getInstance().stopPlayback();
        ProcessCleaner.cleanUp();
        MobclickAgent.onKillProcess(LiveApplication.appContext);
        // Ends the process, so nothing queued after this point runs. The analytics call before it
        // runs first, while the process is still alive.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // For example, a press at t followed by one at t + 1500 ms finishes; one at t + 2500 ms
        // shows the toast again and resets the timer.
        if (now - lastBackPressTime > 2000L) {
            lastBackPressTime = now;
            ToastUtil.show(this, R.string.str_click_back_again_exit);
        } else {
            finish();
        }
    }

    /**
     * Dispatches the same actions and extras as handleLaunchIntent but ignores the play results,
     * and never falls back to resumePlayback. The private constructor means it is only created by
     * the enclosing activity.
     */
    public static class ChannelKeyReceiver extends BroadcastReceiver {
        private ChannelKeyReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (CommonUtil.isEmpty(action)) {
                return;
            }
            try {
                switch (action) {
                    case ACTION_CHANGE_CHANNEL_PRE: {
                        ChannelManager.getInstance().playPrevious(intent.getIntExtra("channel_step", 1));
                        break;
                    }
                    case ACTION_CHANGE_CHANNEL_NEXT: {
                        ChannelManager.getInstance().playNext(intent.getIntExtra("channel_step", 1));
                        break;
                    }
                    case ACTION_CHANGE_CHANNEL_BY_ID: {
                        ChannelManager.getInstance().playById(intent.getStringExtra("channel_id"));
                        break;
                    }
                    case ACTION_CHANGE_CHANNEL_BY_NUM: {
                        ChannelManager.getInstance().playByNumber(intent.getIntExtra("channel_num", -1));
                        break;
                    }
                    case ACTION_CHANGE_CHANNEL_BY_NAME: {
                        ChannelManager.getInstance().playByName(intent.getStringExtra("channel_name"));
                        break;
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a broadcast that arrives after destruction finds no activity and
         * returns.
         */
        public final WeakReference<LiveActivity> activityRef;

        public ConnectivityReceiver(LiveActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (CommonUtil.isEmpty(action)) {
                return;
            }
            try {
                // Acts only while AppConfig.isForeground is true, which LiveApplication's activity
                // counter maintains.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && AppConfig.isForeground) {
                    boolean connected = CommonUtil.isNetworkAvailable(context);
                    handleConnectivityChange(connected, activityRef);
                }
            } catch (Throwable ignored) {}
        }

        /**
         * On connect it acts only if a disconnection was recorded: it dismisses the dialog, then
         * resumes playback or runs AppInitializer again if init has not completed. On disconnect
         * it shows the dialog only after init, so a loss before init sets no flag.
         */
        public static void handleConnectivityChange(boolean connected, WeakReference<LiveActivity> actRef) {
            if (actRef == null || actRef.get() == null) {
                return;
            }
            LiveActivity activity = actRef.get();
            if (connected) {
                if (activity.isNetworkDisconnected) {
                    activity.isNetworkDisconnected = false;
                    Fragment frag = activity.getFragmentHost().findByTag("NetworkDisconnectedDialog");
                    if (frag instanceof NetworkDisconnectedDialog) {
                        ((NetworkDisconnectedDialog) frag).dismissDialog();
                    }
                    if (activity.isInitialized) {
                        ChannelManager.getInstance().resumePlayback();
                    } else {
                        new AppInitializer(activity).startInit();
                    }
                }
            } else if (activity.isInitialized) {
                activity.isNetworkDisconnected = true;
                FragmentHost fragmentHost = activity.getFragmentHost();
                Fragment frag = fragmentHost.findByTag("NetworkDisconnectedDialog");
                NetworkDisconnectedDialog dialog;
                if (frag instanceof NetworkDisconnectedDialog) {
                    dialog = (NetworkDisconnectedDialog) frag;
                } else {
                    dialog = new NetworkDisconnectedDialog();
                    dialog.setDialogStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
                }
                dialog.show(fragmentHost, "NetworkDisconnectedDialog");
            }
        }
    }
}
