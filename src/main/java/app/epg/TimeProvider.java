/*
 * Gives the current wall-clock time in milliseconds through one shared instance.
 */
package app.epg;

public class TimeProvider {
    public static final TimeProvider INSTANCE = new TimeProvider();

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
