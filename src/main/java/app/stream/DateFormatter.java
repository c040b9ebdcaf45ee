/*
 * Formats epoch milliseconds by a pattern in the US locale, building a new formatter on every
 * call.
 */
package app.stream;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String format(long epochMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(epochMillis));
    }
}
