/*
 * On playback completion, tells PluginManager that playback finished, but only when the wrapped
 * ChannelPlayer has a state listener set; that listener is not called here.
 */
package app.epg;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

    public final ChannelPlayer player;

    public PlayerCompletionListener(ChannelPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        final PlayerStateListener listener = player.stateListener;
        if (listener != null) {
            PluginManager.notifyPlaybackComplete();
        }
    }
}
