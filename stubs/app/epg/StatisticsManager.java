// Stand-in for the app's statistics service client (analytics, not rebuilt here): it sends nothing.
package app.epg;

import android.content.Context;

public class StatisticsManager {
    public static final StatisticsManager INSTANCE = new StatisticsManager();

    public void init(Context context, boolean debug) {
    }
}
