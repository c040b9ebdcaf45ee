// Stand-in for the app's report service client (analytics, not rebuilt here): it sends nothing.
package app.epg;

import android.content.Context;

public class ReportManager {

    public static void init(Context context) {
    }
}
