/*
 * Builds an IjkVideoView into the given container and plays channels on it. Prepare, error and
 * completion events are routed to this player's listeners.
 */
package app.epg;

import android.content.Context;
import android.view.ViewGroup;

import app.stream.StreamUrlResolver;

import com.ralredor.player.ijkwidget.IjkVideoView;

/**
 * Plays channels into the player container. A channel URL that starts with the resolver's prefix is
 * resolved to its stream first.
 */
public class ChannelPlayer {
    public final Context context;
    public final IjkVideoView core;
    public PlayerEventListener eventListener;
    public PlayerStateListener stateListener;

    public ChannelPlayer(Context context, ViewGroup container) {
        this.context = context;
        core = new IjkVideoView(context);
        // Reads the manager's stored codec, so a codec chosen before this player existed still
        // applies.
        core.setMediaCodec(ChannelManager.getInstance().mediaCodec);
        // eventListener must be set before a stream gets prepared, since this callback calls it
        // directly.
        core.setOnPreparedListener(mp -> eventListener.onPrepared());
        core.setOnErrorListener(new PlayerErrorListener(this));
        core.setOnCompletionListener(new PlayerCompletionListener(this));
        // Clears the container so that only this view is in it.
        container.removeAllViews();
        container.addView(core);
    }

    public void play(ChannelGroupInfo.Channel channel) {
        // The event listener hears of the channel before its URL is resolved, even when resolving
        // then fails.
        eventListener.onChannelStart(channel);
        String url = channel.url;
        if (url != null && url.startsWith(StreamUrlResolver.PREFIX)) {
            url = new StreamUrlResolver().resolveUrl(context, url.substring(StreamUrlResolver.PREFIX.length()));
        }
        // An empty URL, whether from the channel or from the resolver, goes to the error listener,
        // and the view is left untouched.
        if (CommonUtil.isEmpty(url)) {
            new PlayerErrorListener(this).onError(null, 1, 0);
            return;
        }
        core.setVideoPath(url, null);
        core.start();
    }

    public void stop() {
        core.stopPlayback();
    }
}
