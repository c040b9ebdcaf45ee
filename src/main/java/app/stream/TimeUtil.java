/*
 * Gives the current wall-clock time in epoch milliseconds.
 */
package app.stream;

public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }
}
