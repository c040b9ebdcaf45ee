/*
 * Receives an event for a media item, or a failure.
 */
package app.epg;

public interface PlaybackListener {
    void onEvent(MediaItem item);

    void onFailure(Throwable e);
}
