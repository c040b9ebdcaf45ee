/*
 * setVideoPath, seekTo and stopPlayback go through the service's own methods, which also fire its
 * callbacks. start, pause and setMediaCodec reach the service's view directly and fire none. Each
 * status method, static or not, overwrites the single playState entry, so only the latest event is
 * kept.
 */
package common;

import app.epg.PlayBack;
import app.epg.ProcessCleaner;

import com.ralredor.newlive.media.DsjMediaService;
import com.ralredor.player.ijkwidget.MediaService;

import java.util.Map;

/**
 * The PlayBack of the media service: the plugin's calls drive the service's player, and what the
 * player and the plugin report is published as "playState".
 */
public class PlayBackImpl implements PlayBack {
    public final MediaService mediaService;

    /**
     * Keeps the service under its MediaService type; only its switch, seek and stop methods and
     * its view are used.
     */
    public PlayBackImpl(DsjMediaService service) {
        this.mediaService = service;
    }

    public static void onPrepare() {
        ProcessCleaner.put("playState", "prepared");
    }

    public static void onStop() {
        ProcessCleaner.put("playState", "stopped");
    }

    public static void onSeek() {
        ProcessCleaner.put("playState", "seeked");
    }

    public static void onSwitch() {
        ProcessCleaner.put("playState", "switched");
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        mediaService.switchTo(path, headers);
    }

    @Override
    public void onPlayDefaultStreams(Map<String, String> streams) {
        if (streams != null && !streams.isEmpty()) {
            mediaService.switchTo(streams.values().iterator().next(), null);
        }
    }

    @Override
    public void start() {
        mediaService.player.start();
    }

    @Override
    public void pause() {
        mediaService.player.pause();
    }

    @Override
    public void seekTo(int position) {
        mediaService.seekTo(position);
    }

    @Override
    public void stopPlayback() {
        mediaService.stop();
    }

    @Override
    public void setMediaCodec(int codec) {
        // This affects only the next path the view opens, not the stream that is already playing.
        mediaService.player.setMediaCodec(codec);
    }

    @Override
    public void nextChannel() {
        ProcessCleaner.put("playState", "next");
    }

    @Override
    public void onNegativeChangeStream(int offset) {
        // The offset is appended to the text; for example, offset 2 publishes "back 2".
        ProcessCleaner.put("playState", "back " + offset);
    }

    @Override
    public void onPlay() {
        ProcessCleaner.put("playState", "playing");
    }

    @Override
    public void onBufferStart() {
        ProcessCleaner.put("playState", "buffering");
    }

    @Override
    public void onBufferEnd() {
        // Buffer end and onPlay publish the same value, so the two cannot be told apart from
        // playState.
        ProcessCleaner.put("playState", "playing");
    }

    @Override
    public void onStreamInvalid() {
        ProcessCleaner.put("playState", "invalid");
    }

    @Override
    public void onStreamLimited() {
        ProcessCleaner.put("playState", "limited");
    }

    @Override
    public void onObtainStreamsFail() {
        ProcessCleaner.put("playState", "no streams");
    }

    @Override
    public void onPlayTimeShiftFail() {
        ProcessCleaner.put("playState", "time shift failed");
    }
}
