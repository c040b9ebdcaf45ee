package app.epg;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    public final PlayerController player;

    public PlayerErrorListener(PlayerController player) {
        this.player = player;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // 停止播放
        player.core.stopPlayback();
        PlayerController.Listener listener = player.listener;
        if (listener != null) {
            PlaybackListenerImpl.report(what, extra);
        }
        return false;
    }

}
