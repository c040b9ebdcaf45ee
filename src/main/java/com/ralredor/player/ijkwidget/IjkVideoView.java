/*
 * Holds at most one player at a time. setVideoPath releases the previous player, builds a fresh
 * one wired to this surface and to the listeners and codec choice set beforehand, and then
 * prepares it asynchronously. Listeners and the codec flag are read only there, so setting them
 * later affects the next path and not the current player. The transport methods do nothing while
 * no player exists.
 */
package com.ralredor.player.ijkwidget;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video surface with its ijk player: each video path gets a new player, decoded by MediaCodec
 * (1) or in software (0).
 */
public class IjkVideoView extends SurfaceView {
    public IjkMediaPlayer player;
    /**
     * This default applies to every player until setMediaCodec changes it, and a change takes
     * effect only at the next setVideoPath.
     */
    public int mediaCodec = 1;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        // Releases any old player first, so it is stopped before the new one takes over the
        // surface holder.
        stopPlayback();
        player = new IjkMediaPlayer();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec);
        player.setDisplay(getHolder());
        player.setOnPreparedListener(onPreparedListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setDataSource(path, headers);
        // Returns at once; readiness is reported later through the prepared listener set above.
        player.prepareAsync();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the field marks the view as idle, so start, pause and seekTo do nothing
            // until the next path is set.
            player = null;
        }
    }
}
