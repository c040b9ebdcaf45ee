// Stand-in for the outside HTTP library's request: an OkHttp request under the library's field names.
package app.epg;

import okhttp3.Headers;
import okhttp3.RequestBody;

public final class Request {
    public final okhttp3.Request raw;
    public final Object tag;
    public final Headers headers;

    public Request(okhttp3.Request raw) {
        this.raw = raw;
        this.tag = raw.tag();
        this.headers = raw.headers();
    }

    public Builder newBuilder() {
        return new Builder(raw.newBuilder());
    }

    public static class Builder {
        public final okhttp3.Request.Builder raw;

        public Builder() {
            this(new okhttp3.Request.Builder());
        }

        public Builder(okhttp3.Request.Builder raw) {
            this.raw = raw;
        }

        public Builder url(String url) {
            raw.url(url);
            return this;
        }

        /**
         * Unlike the library's builder, which takes only a request body, this accepts any object;
         * anything but an OkHttp RequestBody throws ClassCastException.
         */
        public Builder method(String method, Object body) {
            raw.method(method, (RequestBody) body);
            return this;
        }

        public Builder tag(Object tag) {
            raw.tag(tag);
            return this;
        }

        public Builder cacheControl(CacheControl cacheControl) {
            raw.cacheControl(cacheControl.raw);
            return this;
        }

        public Builder addHeader(String name, String value) {
            raw.addHeader(name, value);
            return this;
        }

        public Request build() {
            return new Request(raw.build());
        }
    }
}
