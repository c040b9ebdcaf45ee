// Stand-in for the outside HTTP library's response: the real OkHttp answer under the library's field
// names.
package app.epg;

import okhttp3.Headers;
import okhttp3.ResponseBody;

public final class Response {
    public final okhttp3.Response raw;
    public final int code;
    public final ResponseBody body;
    public final Response cacheResponse;
    public final long sentRequestAtMillis;

    public Response(okhttp3.Response raw) {
        this.raw = raw;
        this.code = raw.code();
        this.body = raw.body();
        this.cacheResponse = raw.cacheResponse() == null ? null : new Response(raw.cacheResponse());
        this.sentRequestAtMillis = raw.sentRequestAtMillis();
    }

    public Builder newBuilder() {
        return new Builder(raw);
    }

    /**
     * Unlike OkHttp's response builder, only the headers can change here; everything else comes
     * from the wrapped response.
     */
    public static class Builder {
        public final okhttp3.Response raw;
        public final Headers.Builder headers;

        public Builder(okhttp3.Response raw) {
            this.raw = raw;
            this.headers = raw.headers().newBuilder();
        }

        public Response build() {
            return new Response(raw.newBuilder().headers(headers.build()).build());
        }
    }
}
