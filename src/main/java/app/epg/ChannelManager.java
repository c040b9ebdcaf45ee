/*
 * Keeps the valid channel groups, the current position in them as groupIndex and channelIndex, and
 * the ChannelPlayer that plays into the container. Lookups by step, id, number or name all end in
 * play. play selects the channel, stores its id in settings.prefs and resumes playback, while
 * selectDefaultChannel reads that id back but only selects. The PlayBack callbacks forward
 * commands to the player's IjkVideoView and events to the ChannelListener or the UI handler. The
 * public entry points are synchronized on this instance; move, find, select and play rely on their
 * callers for locking.
 */
package app.epg;

import android.content.Context;
import android.view.ViewGroup;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.main.LiveApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The channel list and the current channel. It is also the PlayBack that the hotel player plugin
 * drives through LiveHost.
 */
public class ChannelManager implements PlayBack {
    public static ChannelManager instance = new ChannelManager();

    public List<ChannelGroupInfo.ChannelGroup> allGroups;
    public List<ChannelGroupInfo.ChannelGroup> validGroups;
    /**
     * Must equal the number of channels across validGroups, since move wraps positions by it.
     */
    public int channelCount;
    /**
     * Both indexes are -1 until a channel is selected; move treats a channelIndex of -1 as 0.
     */
    public int groupIndex = -1;
    public int channelIndex = -1;
    public ChannelGroupInfo.Channel currentChannel;
    public ViewGroup container;
    public ChannelListener listener;
    public ChannelPlayer player;
    /**
     * The codec each new ChannelPlayer applies when it builds its view; setMediaCodec updates it.
     */
    public int mediaCodec = 1;

    public static ChannelManager getInstance() {
        return instance;
    }

    public synchronized boolean playNext(int step) {
        return move(step);
    }

    public synchronized boolean playPrevious(int step) {
        return move(-step);
    }

    /**
     * Steps through all channels of all groups, wrapping at both ends.
     */
    public final boolean move(int step) {
        // There is nothing to move through before the list is set or while it is empty.
        if (channelCount <= 0 || validGroups == null) {
            return false;
        }
        // Flattens the current group and channel into one index across all groups.
        int position = 0;
        for (int g = 0; g < groupIndex && g < validGroups.size(); g++) {
            position += validGroups.get(g).channels.size();
        }
        // floorMod keeps the result within 0 to channelCount-1, even for negative steps. With
        // groups of 3 and 4 channels, group 1 channel 2 is position 5, and a step of 3 gives 8 mod
        // 7 = 1, which is group 0 channel 1. A step of -6 from position 0 also gives 1.
        position = Math.floorMod(position + Math.max(channelIndex, 0) + step, channelCount);
        // Maps the flat index back to a group and channel by subtracting group sizes. It returns
        // false only when the index lies past the last channel, which cannot happen while
        // channelCount matches the groups.
        for (int g = 0; g < validGroups.size(); g++) {
            List<ChannelGroupInfo.Channel> channels = validGroups.get(g).channels;
            if (position < channels.size()) {
                play(g, position);
                return true;
            }
            position -= channels.size();
        }
        return false;
    }

    public synchronized boolean playById(String id) {
        return find(id, -1, null);
    }

    public synchronized boolean playByNumber(int number) {
        return find(null, number, null);
    }

    public synchronized boolean playByName(String name) {
        return find(null, -1, name);
    }

    /**
     * Plays the first channel, in group order, that matches any given criterion. A null id, a null
     * name or a negative number leaves that criterion out, and number 0 matches channels whose
     * JSON had no number.
     */
    public final boolean find(String id, int number, String name) {
        for (int g = 0; validGroups != null && g < validGroups.size(); g++) {
            List<ChannelGroupInfo.Channel> channels = validGroups.get(g).channels;
            for (int c = 0; c < channels.size(); c++) {
                ChannelGroupInfo.Channel channel = channels.get(c);
                if ((id != null && id.equals(channel.getChannelId())) || (number >= 0 && number == channel.number)
                        || (name != null && name.equals(channel.getName()))) {
                    play(g, c);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the channel last played (as DsjMediaService reads it back), or else the first one.
     */
    public synchronized void selectDefaultChannel() {
        // The same preferences file and key that play writes.
        String lastId = LiveApplication.appContext.getSharedPreferences("settings.prefs", Context.MODE_PRIVATE)
                .getString("last_channel_id", null);
        for (int g = 0; g < validGroups.size(); g++) {
            List<ChannelGroupInfo.Channel> channels = validGroups.get(g).channels;
            for (int c = 0; c < channels.size(); c++) {
                if (channels.get(c).getChannelId().equals(lastId)) {
                    select(g, c);
                    return;
                }
            }
        }
        // This fallback needs a non-empty first group, since select reads group 0 channel 0.
        select(0, 0);
    }

    /**
     * Only moves the position; it neither stores the choice nor starts playback.
     */
    public final void select(int group, int channel) {
        groupIndex = group;
        channelIndex = channel;
        currentChannel = validGroups.get(group).channels.get(channel);
    }

    public final void play(int group, int channel) {
        select(group, channel);
        // apply writes in the background, so saving the id does not block the caller.
        LiveApplication.appContext.getSharedPreferences("settings.prefs", Context.MODE_PRIVATE).edit()
                .putString("last_channel_id", currentChannel.getChannelId()).apply();
        resumePlayback();
    }

    public synchronized void resumePlayback() {
        // Does nothing until a player is attached and a channel has been selected.
        if (player != null && currentChannel != null) {
            player.play(currentChannel);
        }
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        if (player != null) {
            player.core.setVideoPath(path, headers);
        }
    }

    @Override
    public void onPlayDefaultStreams(Map<String, String> streams) {
        if (streams != null && !streams.isEmpty()) {
            // Plays the first stream in the map's iteration order and ignores the rest; a null or
            // empty map does nothing.
            setVideoPath(streams.values().iterator().next(), null);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.core.start();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.core.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null) {
            player.core.seekTo(position);
        }
    }

    @Override
    public void setMediaCodec(int codec) {
        // Stored even without a player, so a ChannelPlayer built later starts with this codec.
        mediaCodec = codec;
        if (player != null) {
            player.core.setMediaCodec(codec);
        }
    }

    @Override
    public void nextChannel() {
        playNext(1);
    }

    @Override
    public void onNegativeChangeStream(int offset) {
        // The offset counts backward, so an offset of 2 moves two channels back, wrapping past the
        // first channel to the end.
        playPrevious(offset);
    }

    @Override
    public void onPlay() {
        listener.hideLoading();
        listener.hidePoster();
    }

    @Override
    public void onBufferStart() {
        listener.restartLoading();
    }

    @Override
    public void onBufferEnd() {
        listener.hideLoading();
    }

    @Override
    public void onStreamInvalid() {
        // Invalid and limited streams send the same message to the UI handler.
        LiveActivity.uiHandler.sendEmptyMessage(16);
    }

    @Override
    public void onStreamLimited() {
        LiveActivity.uiHandler.sendEmptyMessage(16);
    }

    @Override
    public void onObtainStreamsFail() {
        listener.showErrorToast();
    }

    @Override
    public void onPlayTimeShiftFail() {
        listener.showErrorToast();
    }

    public interface ChannelListener {
        void updateChannelList(List<ChannelGroupInfo.ChannelGroup> groups);

        void restartLoading();

        void hideLoading();

        void hidePoster();

        void showErrorToast();

        void showApkUpdateDialog(File apkFile, ProgramInfo info);

        void showChannelMenu();

        void showSettingsDialog();
    }
}
