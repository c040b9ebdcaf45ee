// Stand-in for the outside HTTP library's platform: logging through Android's log.
package app.epg;

import android.util.Log;

public class Platform {
    public static final Platform PLATFORM = new Platform();
    public static final int WARN = Log.WARN;

    public void log(int level, String message, Throwable t) {
        Log.println(level, "HttpClient", t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
