// Stand-in for the playback report client (analytics, not rebuilt here): it sends nothing.
package app.epg;

import android.content.Context;

public class PlaybackReporter {

    public static void report(Context context, MediaItem item, ReportCallback callback) {
    }
}
