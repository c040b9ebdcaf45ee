/*
 * On a media player error, stops the channel player's playback, passes what and extra to its state
 * listener when one is set, and returns false so the error counts as not handled.
 */
package app.epg;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    public final ChannelPlayer player;

    public PlayerErrorListener(ChannelPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // 停止播放
        player.core.stopPlayback();
        PlayerStateListener listener = player.stateListener;
        if (listener != null) {
            listener.report(what, extra);
        }
        return false;
    }

}
