/*
 * Reacts to playback results for an AppHost. A success event for an available ProgramInfo is
 * reported through PlaybackReporter with a callback that overrides nothing. Both success and
 * failure then count down the host's LoadWaiter latch, so a thread waiting on it can resume. With
 * a null host nothing happens, and the host must be an AppHostImpl or the cast throws
 * ClassCastException.
 */
package app.epg;

import android.content.Context;

public final class PlayCallback implements PlaybackListener {
    public final AppHost host;

    public final Context context;

    public PlayCallback(AppHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void onEvent(MediaItem playbackItem) {
        if (host != null) {
            if (playbackItem instanceof ProgramInfo && playbackItem.isAvailable()) {
                PlaybackReporter.report(context, playbackItem, new ReportCallback() {
                });
            }
            LoadWaiter waiter = ((AppHostImpl) host).waiter;
            synchronized (waiter) {
                waiter.latch.countDown();
            }
        }
    }

    @Override
    public void onFailure(Throwable e) {
        if (host != null) {
            LoadWaiter waiter = ((AppHostImpl) host).waiter;
            synchronized (waiter) {
                waiter.latch.countDown();
            }
        }
    }

}
