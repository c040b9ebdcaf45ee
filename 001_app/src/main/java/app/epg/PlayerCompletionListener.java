package app.epg;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

    public final PlayerHost playerHost;

    public PlayerCompletionListener(PlayerHost playerHost) {
        this.playerHost = playerHost;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        final PlayerHost.Listener completionListener = playerHost.listener;
        if (completionListener != null) {
            LivePlayerListener livePlayerListener = (LivePlayerListener) completionListener;
            PluginManager.notifyPlaybackComplete();
        }
    }
}
