/*
 * The result of one EPG request: the JSON on success, or a bare failure.
 */
package app.epg;

public interface EpgResultCallback {
    void onFailure();

    void onReceive(String json);
}
