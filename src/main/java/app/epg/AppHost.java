package app.epg;

/**
 * The app as a plugin sees it.
 */
public interface AppHost {
}
