package app.stream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Turns a channel's stream reference into the URL the player opens.
 */
public abstract class BaseResolver {

    public abstract String resolveUrl(Context context, String url);

    /**
     * The reference arrives URL-encoded.
     */
    public String decodeUrl(String data) throws IOException {
        return URLDecoder.decode(data, "UTF-8");
    }

    /**
     * Follows the stream server's redirects, at most maxRedirects of them, and gives the URL that
     * answers.
     */
    public String requestUrl(String url, int maxRedirects) throws IOException {
        for (int hop = 0; ; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            try {
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code < 300 || code >= 400 || location == null) {
                    if (code >= 400) {
                        throw new IOException("stream server answered " + code);
                    }
                    return url;
                }
                if (hop >= maxRedirects) {
                    throw new IOException("too many redirects");
                }
                url = new URL(new URL(url), location).toString();
            } finally {
                connection.disconnect();
            }
        }
    }
}
