/*
 * A playable item with its position, availability, logo, id and duration.
 */
package app.epg;

public interface MediaItem {
    int getPosition();

    boolean isAvailable();

    String getLogoUrl();

    String getId();

    long getDuration();
}
