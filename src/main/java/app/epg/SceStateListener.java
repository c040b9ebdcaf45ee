/*
 * Told when the SCE service is ready.
 */
package app.epg;

public interface SceStateListener {
    void onReady();
}
