/*
 * Holds the builder's URL, channel and parser in final fields for the update check; the builder's
 * context and the second constructor argument are not used.
 */
package app.epg;

import android.content.Context;

public class UpgradeOptions {
    public final String url;
    public final String channel;
    public final UpgradeResponseParser responseParser;

    public UpgradeOptions(Builder builder, Object unused) {
        url = builder.url;
        channel = builder.channel;
        responseParser = builder.responseParser;
    }

    public static class Builder {
        public String url;
        public String channel;
        public UpgradeResponseParser responseParser;

        public Builder(Context context) {
        }
    }
}
