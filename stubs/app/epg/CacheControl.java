// Stand-in for the outside HTTP library's cache directives: OkHttp's, with the same meaning.
package app.epg;

public final class CacheControl {
    public static final CacheControl FORCE_CACHE = new CacheControl(okhttp3.CacheControl.FORCE_CACHE);
    public static final CacheControl FORCE_NETWORK = new CacheControl(okhttp3.CacheControl.FORCE_NETWORK);

    public final okhttp3.CacheControl raw;

    public CacheControl(okhttp3.CacheControl raw) {
        this.raw = raw;
    }
}
