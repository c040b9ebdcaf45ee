/*
 * Builds a stream address from an encoded input: the decoded text is split, and a lone part fills
 * the live format, while a second part, a start time, selects the replay format with a window
 * ending now. The formatted address goes to requestUrl, whose result is returned.
 */
package app.stream;

import android.content.Context;

public class StreamUrlResolver extends BaseResolver {

    public static final String PREFIX = StringDecoder.decode("c24=");
    public static final String LIVE_URL_FORMAT = StringDecoder.decode("aHR0cDovLzM5LjEzNC4xOS4yMzY6NjYxMC95aW5oZS8yL2NoMDAwMDAwOTA5OTAwMDAwMCVzP3ZpcnR1YWxEb21haW49eWluaGUubGl2ZV9obHMuenRlLmNvbQ==");
    public static final String REPLAY_URL_FORMAT = StringDecoder.decode("aHR0cDovLzM5LjEzNC4xOS4yMzY6NjYxMC95aW5oZS8yL2NoMDAwMDAwOTA5OTAwMDAwMCVzP3ZpcnR1YWxEb21haW49eWluaGUudHZvZF9obHMuenRlLmNvbSZwcm9ncmFtYmVnaW49JXMrMDAmcHJvZ3JhbWVuZD0lcyswMFQ=");

    @Override
    public String resolveUrl(Context context, String url) {
        String urlString = null;
        try {
            // The first part fills the first %s of either format; parts after the second are
            // ignored.
            String[] urls = decodeUrl(url).split(UrlConstants.SEPARATOR);
            url = urls[0];

            if (urls.length > 1) {
                long now = TimeUtil.now();
                // the start is never later than two minutes before now
                String start = DateFormatter.format(Math.min(Long.parseLong(urls[1]), now - 120000L), "yyyyMMdd'T'HHmmss");
                String end = DateFormatter.format(now, "yyyyMMdd'T'HHmmss");
                urlString = requestUrl(String.format(REPLAY_URL_FORMAT, url, start, end), 1);
            } else {
                urlString = requestUrl(String.format(LIVE_URL_FORMAT, url), 1);
            }
        } catch (Throwable t) {
        }

        // Stays null if decoding, parsing or the request throws, since every Throwable is caught
        // and dropped.
        return urlString;
    }

}
