/*
 * The playback operations and event callbacks that a player plugin calls through its host bridge.
 * PluginManager hands ChannelManager to hosts as this interface.
 */
package app.epg;

import java.util.Map;

/**
 * What a player plugin drives through its host bridge (LiveHost, DsjMediaHost).
 */
public interface PlayBack {
    void setVideoPath(String path, Map<String, String> headers);

    void onPlayDefaultStreams(Map<String, String> streams);

    void start();

    void pause();

    void seekTo(int position);

    void stopPlayback();

    void setMediaCodec(int codec);

    /**
     * Codec 1 is the hardware decoder and 0 the software one, the same values SetDialog checks.
     */
    default void useHardPlayer() {
        setMediaCodec(1);
    }

    default void useSoftPlayer() {
        setMediaCodec(0);
    }

    void nextChannel();

    void onNegativeChangeStream(int offset);

    void onPlay();

    void onBufferStart();

    void onBufferEnd();

    void onStreamInvalid();

    void onStreamLimited();

    void onObtainStreamsFail();

    void onPlayTimeShiftFail();
}
