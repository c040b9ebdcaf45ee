package com.ralredor.newlive.media;

import app.epg.PlayBack;
import app.epg.PlayerUtils;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralredor.hoteltv.main.LiveApplication;

import java.util.Map;

/**
 * Kept from shrinking because DsjMediaService registers this class at runtime by getName.
 */
@Keep
public class DsjMediaHost {

    /**
     * Static bridge to the current PlayBack. Each later setPlayBack call replaces it.
     */
    public static PlayBack sPlayBack;

    /**
     * Must run before any other method here, since all of them dereference sPlayBack.
     */
    public static void setPlayBack(PlayBack playBack) {
        sPlayBack = playBack;
    }

    public static void initSce(Context context) {
    }

    public static void setVideoPath(String videoUrl, Map<String, String> headers) {
        sPlayBack.setVideoPath(videoUrl, headers);
    }

    public static void onPlayDefaultStreams(Map<String, String> streams) {
        sPlayBack.playDefaultStreams(streams);
    }

    public static void onObtainStreamsFail() {
        sPlayBack.obtainStreamsFail();
    }

    public static void seekTo(int startPlayPosition) {
        sPlayBack.seekTo(startPlayPosition);
    }

    public static void start() {
        sPlayBack.start();
    }


    public static void onPlay() {
        sPlayBack.play();
    }

    /**
     * PlayerUtils is released on the application context before the PlayBack is stopped.
     */
    public static void stopPlayback() {
        PlayerUtils.release(LiveApplication.appContext);
        sPlayBack.stop();
    }

    public static void pause() {
        sPlayBack.pause();
    }

    public static void onStreamInvalid() {
        sPlayBack.streamInvalid();
    }

    public static void useHardPlayer() {
        sPlayBack.useHardPlayer();
    }

    public static void useSoftPlayer() {
        sPlayBack.useSoftPlayer();
    }

    public static void onPlayTimeShiftFail() {
        sPlayBack.playTimeShiftFail();
    }

    public static void nextChannel() {
        sPlayBack.nextChannel();
    }

    public static void setMediaCodec(int mediaCodec) {
        sPlayBack.setMediaCodec(mediaCodec);
    }

    public static void onStreamLimited() {
        sPlayBack.streamLimited();
    }

    public static void onNegativeChangeStream(int time) {
        sPlayBack.changeStream(time);
    }

    public static void onBufferStart() {
        sPlayBack.bufferStart();
    }

    public static void onBufferEnd() {
        sPlayBack.bufferEnd();
    }
}
