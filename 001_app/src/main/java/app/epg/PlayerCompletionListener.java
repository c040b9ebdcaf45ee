package app.epg;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

    public final ChannelPlayer playerHost;

    public PlayerCompletionListener(ChannelPlayer playerHost) {
        this.playerHost = playerHost;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        final PlayerStateListener completionListener = playerHost.stateListener;
        if (completionListener != null) {
            PlayerStateListener livePlayerListener = completionListener;
            PluginManager.notifyPlaybackComplete();
        }
    }
}
