// Stand-in for the outside HTTP library's disk cache: OkHttp's Cache on the same folder and size.
package app.epg;

import java.io.File;

import okhttp3.Cache;

public class DiskCache {
    public final Cache cache;

    public DiskCache(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }
}
