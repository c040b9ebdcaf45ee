/*
 * Exposes playback control as static methods that forward each call unchanged to one shared
 * PlayBack held in sPlayBack. DsjMediaService.onCreate installs that PlayBack, and its initHost
 * passes this class's name to ProcessCleaner.registerHost. So setPlayBack must run before any
 * forwarding method here, or that call throws NullPointerException.
 */
package com.ralredor.newlive.media;

import app.epg.PlayBack;
import app.epg.PlayerUtils;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralredor.hoteltv.main.LiveApplication;

import java.util.Map;

@Keep
public class DsjMediaHost {

    /**
     * It is null until setPlayBack runs, and each later call replaces it, so every method uses the
     * PlayBack that was set last.
     */
    public static PlayBack sPlayBack;

    public static void setPlayBack(PlayBack playBack) {
        sPlayBack = playBack;
    }

    public static void initSce(Context context) {
    }

    public static void setVideoPath(String videoUrl, Map<String, String> headers) {
        sPlayBack.setVideoPath(videoUrl, headers);
    }

    public static void onPlayDefaultStreams(Map<String, String> streams) {
        sPlayBack.onPlayDefaultStreams(streams);
    }

    public static void onObtainStreamsFail() {
        sPlayBack.onObtainStreamsFail();
    }

    public static void seekTo(int startPlayPosition) {
        sPlayBack.seekTo(startPlayPosition);
    }

    public static void start() {
        sPlayBack.start();
    }


    public static void onPlay() {
        sPlayBack.onPlay();
    }

    public static void stopPlayback() {
        // The release runs before the forward, so it still happens when sPlayBack is null and the
        // next line throws.
        PlayerUtils.release(LiveApplication.appContext);
        sPlayBack.stopPlayback();
    }

    public static void pause() {
        sPlayBack.pause();
    }

    public static void onStreamInvalid() {
        sPlayBack.onStreamInvalid();
    }

    public static void useHardPlayer() {
        sPlayBack.useHardPlayer();
    }

    public static void useSoftPlayer() {
        sPlayBack.useSoftPlayer();
    }

    public static void onPlayTimeShiftFail() {
        sPlayBack.onPlayTimeShiftFail();
    }

    public static void nextChannel() {
        sPlayBack.nextChannel();
    }

    public static void setMediaCodec(int mediaCodec) {
        sPlayBack.setMediaCodec(mediaCodec);
    }

    public static void onStreamLimited() {
        sPlayBack.onStreamLimited();
    }

    public static void onNegativeChangeStream(int time) {
        sPlayBack.onNegativeChangeStream(time);
    }

    public static void onBufferStart() {
        sPlayBack.onBufferStart();
    }

    public static void onBufferEnd() {
        sPlayBack.onBufferEnd();
    }
}
