/*
 * Keeps per-endpoint API hosts: fetchApiConfig downloads a protobuf host table, trying a fixed
 * host list in order, and stores each endpoint's host and status in preferences. buildHostUrl then
 * joins the stored host, or a default when none is stored, with the endpoint path. init must run
 * before any URL is built, since prefs is null until then.
 */
package app.epg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ApiHostManager {

    public static final ApiHostManager instance = new ApiHostManager();
    public PrefsHelper prefs;

    public static ApiHostManager getInstance() {
        return instance;
    }

    /**
     * The lookup is asynchronous, so URLs built right after init may still use defaults.
     */
    public void init(Context context) {
        this.prefs = new PrefsHelper(context, "hoteltv_api");
        fetchApiConfig(0);
    }

    public String getPluginUpdateUrl() {
        return buildHostUrl(ApiEndpoint.API_PLUGIN_UPDATE);
    }

    /**
     * Each call tries one host; a transport failure, an HTTP code of 400 or above, or any
     * exception while parsing calls this again with index + 1, and an index past the list end
     * builds no URL, ending the chain. In test mode the list has one entry, so a single failure
     * ends it.
     */
    public final void fetchApiConfig(final int index) {
        final String[] hosts =
                AppConfig.testMode ? new String[]{"http://test.media-service.example"} : new String[]{"http://api.media-service.example", "203.0.113.10", "203.0.113.11", "203.0.113.12"};
        String url = null;
        if (index >= 0 && index < hosts.length) {
            String host = hosts[index];
            if (host.startsWith("http://")) {
                url = host + "/api/v24/apiConfig";
            } else {
                url = "http://" + host + "/api/v24/apiConfig";
            }
        }

        if (url != null) {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.method("GET", null);
            Request req = requestBuilder.build();
            HttpClientManager clientHolder = HttpClientManager.getInstance();
            HttpCallback callback = new HttpCallback() {

                @Override
                public void onFailure(HttpCall call, final IOException ioException) {
                    fetchApiConfig(index + 1);
                }

                @Override
                public void onResponse(HttpCall call, Response response) {

                    try {
                        if (response.code < 400) {

                            InputStream is = response.body.source().inputStream();
                            ApiConfigProto.ApiConfigResponse respProto = ApiConfigProto.ApiConfigResponse.parseFrom(is);
                            // A nonzero status or an empty host map stops without trying the next
                            // host, leaving stored hosts unchanged.
                            if (respProto.status != 0) {
                                return;
                            }
                            Map<String, ApiConfigProto.HostConfig> map = respProto.internalGetHosts().getMap();
                            if (map.isEmpty()) {
                                return;
                            }
                            for (ApiEndpoint e : ApiEndpoint.values()) {
                                ApiConfigProto.HostConfig config = map.get(e.key);
                                // Endpoints missing from the reply or with a blank host keep their
                                // previously stored values.
                                if (config == null || CommonUtil.isBlank(config.getHost())) {
                                    continue;
                                }
                                prefs.editor.putInt("status_" + e.key, config.status).apply();
                                prefs.editor.putString("pro_host_" + e.key, config.getHost()).apply();
                            }
                        } else {
                            fetchApiConfig(index + 1);
                        }
                    } catch (final Throwable e) {
                        fetchApiConfig(index + 1);
                    } finally {
                        // The body is closed whether parsing succeeded, returned early, failed or
                        // started a retry.
                        response.body.close();
                    }
                }
            };
            HttpClient client = clientHolder.client;
            HttpCall httpCall = new HttpCall(client, req);
            synchronized (httpCall) {
                if (httpCall.executed) {
                    throw new IllegalStateException("Already Executed");
                }
                httpCall.executed = true;
            }
            // run the call now, or park it until the dispatcher has room
            CallDispatcher dispatcher = httpCall.client.dispatcher;
            HttpCall.AsyncCall asyncCall = httpCall.new AsyncCall(callback, null);
            synchronized (dispatcher) {
                // Starts at once only while both the total running count and the count for this
                // host are under their limits; otherwise the call waits in readyAsyncCalls.
                if (dispatcher.runningAsyncCalls.size() < dispatcher.maxRequests
                        && dispatcher.runningCallsForHost(asyncCall) < dispatcher.maxRequestsPerHost) {
                    dispatcher.runningAsyncCalls.add(asyncCall);
                    dispatcher.executorService().execute(asyncCall);
                } else {
                    dispatcher.readyAsyncCalls.add(asyncCall);
                }
            }
        }
    }

    /**
     * With no stored host for an endpoint, the result is its defaultHost plus path, or the test
     * host plus path in test mode; a null endpoint gives an empty string.
     */
    public final String buildHostUrl(ApiEndpoint endpoint) {
        if (endpoint == null) {
            return "";
        }
        final String name = endpoint.key;
        String proHost = endpoint.defaultHost;
        String host = prefs.sharedPreferences.getString("pro_host_" + name, "");
        if (CommonUtil.isBlank(host)) {
            return (AppConfig.testMode ? "http://test.media-service.example" : proHost) + endpoint.path;
        }
        return host + endpoint.path;
    }
}
