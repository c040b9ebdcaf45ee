// Stand-in for the playback report client's callback (analytics, not rebuilt here).
package app.epg;

public interface ReportCallback {
}
