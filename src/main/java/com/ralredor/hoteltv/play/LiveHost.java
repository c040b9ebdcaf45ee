/*
 * Static entry point that forwards playback events and commands to one shared PlayBack instance,
 * holding no other state. setPlayBack must be called before any other method except initSce,
 * because each forwarder dereferences sPlayBack and throws NullPointerException while it is null.
 */
package com.ralredor.hoteltv.play;

import app.epg.PlayBack;
import app.epg.PlayerUtils;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralredor.hoteltv.main.LiveApplication;

import java.util.Map;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class LiveHost {
  /**
   * Does nothing.
   */
  public static void initSce(Context context) {
  }

  public static void onBufferEnd() {
    sPlayBack.onBufferEnd();
  }

  public static void onBufferStart() {
    sPlayBack.onBufferStart();
  }

  public static void onNegativeChangeStream(int offset) {
    sPlayBack.onNegativeChangeStream(offset);
  }

  public static void onObtainStreamsFail() {
    sPlayBack.onObtainStreamsFail();
  }

  public static void onPlay() {
    sPlayBack.onPlay();
  }

  public static void onPlayDefaultStreams(Map<String, String> params) {
    sPlayBack.onPlayDefaultStreams(params);
  }

  public static void onPlayTimeShiftFail() {
    sPlayBack.onPlayTimeShiftFail();
  }

  public static void onStreamInvalid() {
    sPlayBack.onStreamInvalid();
  }

  public static void onStreamLimited() {
    sPlayBack.onStreamLimited();
  }

  public static void pause() {
    sPlayBack.pause();
  }

  /**
   * Set only through setPlayBack. Being static, it is shared by every caller in the process, and a
   * later call replaces the earlier player for all of them.
   */
  public static PlayBack sPlayBack;

  public static void seekTo(int position) {
    sPlayBack.seekTo(position);
  }

  public static void setMediaCodec(int codec) {
    sPlayBack.setMediaCodec(codec);
  }

  public static void setPlayBack(PlayBack playBack) {
    sPlayBack = playBack;
  }

  public static void setVideoPath(String path, Map<String, String> headers) {
    sPlayBack.setVideoPath(path, headers);
  }

  public static void start() {
    sPlayBack.start();
  }

  /**
   * Release goes through the application context held by LiveApplication, not a context passed in
   * by the caller.
   */
  public static void stopPlayback() {
    // PlayerUtils is notified before the player itself is stopped.
    PlayerUtils.release(LiveApplication.appContext);
    sPlayBack.stopPlayback();
  }

  public static void useHardPlayer() {
    sPlayBack.useHardPlayer();
  }

  public static void useSoftPlayer() {
    sPlayBack.useSoftPlayer();
  }

  public static void nextChannel() {
    sPlayBack.nextChannel();
  }
}
