package app.epg;

/**
 * The server APIs. The API config's hosts map is keyed by API path, and requests carry that path as
 * their tag, so key and path are one value.
 */
public enum ApiEndpoint {
    API_PLUGIN_UPDATE("/api/v1/plugin"),
    API_APK_UPDATE("/api/v1/upgrade"),
    API_CHANNELS("/api/v24/channels");

    public final String key;
    public final String path;
    public final String defaultHost = "http://api.media-service.example";

    ApiEndpoint(String path) {
        this.key = path;
        this.path = path;
    }
}
