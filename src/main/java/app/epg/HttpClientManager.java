/*
 * Builds one shared HTTP client with a 15 MiB disk cache, 5 s connect and 10 s read timeouts, and
 * three interceptors, and runs requests on it synchronously. execute wraps each Request in a new
 * call, marks it executed and adds it to the dispatcher's running synchronous calls. It then runs
 * the interceptor chain and reports the call finished whether the chain returns or throws.
 * ErrorWrapInterceptor turns non-IO failures into IOException. CacheInterceptor picks between a
 * forced cache read and revalidation from a stored per-path switch and connectivity, and
 * RequestHeaderInterceptor, a network interceptor, adds app headers and strips Vary from
 * responses.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralredor.hoteltv.main.LiveApplication;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.Map;

public class HttpClientManager {
    public static HttpClientManager instance;
    public final HttpClient client;

    public HttpClientManager() {
        Context context = LiveApplication.appContext;
        // The cache lives in an HTTP_CACHE folder under the app's cache directory.
        String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator + "HTTP_CACHE";
        DiskCache diskCache = new DiskCache(new File(cacheDir), 15 * 1024 * 1024L);
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.interceptors.add(new ErrorWrapInterceptor());
        builder.interceptors.add(new CacheInterceptor(context));
        builder.networkInterceptors.add(new RequestHeaderInterceptor(context));
        builder.connectTimeout = 5000;
        builder.readTimeout = 10000;
        builder.cache = diskCache;
        builder.internalCache = null;
        // Unless the proxy setting is on, Proxy.NO_PROXY forces direct connections.
        if (!AppConfig.proxyEnabled)
            builder.proxy = Proxy.NO_PROXY;
        client = new HttpClient(builder);
    }

    /**
     * Double-checked creation: the second null test inside the class lock stops two threads that
     * both saw null from each building a client.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the whole request on the calling thread and returns the chain's final response.
     */
    public Response execute(Request request) throws IOException {
        HttpCall call = new HttpCall(client, request);
        synchronized (call) {
            if (call.executed) {
                throw new IllegalStateException("Already Executed");
            }
            call.executed = true;
        }
        // The finally block passes the call to dispatcher.finished with the same runningSyncCalls
        // list on both success and exception.
        try {
            CallDispatcher dispatcher = call.client.dispatcher;
            synchronized (dispatcher) {
                // Added under the dispatcher's lock because the list is shared with other calls.
                dispatcher.runningSyncCalls.add(call);
            }
            return call.getResponseWithInterceptorChain();
        } finally {
            CallDispatcher dispatcher = call.client.dispatcher;
            dispatcher.finished(dispatcher.runningSyncCalls, call, false);
        }
    }

    public static class CacheInterceptor implements Interceptor {

        public final Context context;

        public CacheInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            InterceptorChain realChain = (InterceptorChain) chain;
            Request originRequest = realChain.request;

            // A String tag is taken as the API path that keys the cache switch; any other tag
            // gives the empty path.
            String path = originRequest.tag instanceof String ? (String) originRequest.tag : "";

            // Taken before proceeding, so a response whose sent time is later than this was
            // fetched during this call.
            final long startMillis = System.currentTimeMillis();

            // update request using cache-control according to cached switch status
            PrefsHelper store = ApiHostManager.instance.prefs;
            String statusKey = "status_" + path;
            SharedPreferences preferences = store.sharedPreferences;

            // A stored status_<path> of 0 makes the endpoint cache-only, except the channels API;
            // a missing key reads as 1, which keeps normal behaviour.
            boolean strict = preferences.getInt(statusKey, 1) == 0 && !path.equals(ApiEndpoint.API_CHANNELS.path);
            boolean useCache = strict || !CommonUtil.isNetworkAvailable(context);
            // When the cache is not forced, an existing Cache-Control header is kept; otherwise
            // max-age=0 asks for any cached copy to be revalidated.
            Request request = useCache
                    ? originRequest.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                    : (originRequest.headers.get("Cache-Control") != null
                    ? originRequest : originRequest.newBuilder().addHeader("Cache-Control", "public, max-age=0").build());
            // Proceeds with the chain's own stream allocation, codec and connection, replacing
            // only the request.
            Response response = realChain.proceed(request, realChain.streamAllocation, realChain.httpCodec,
                    realChain.connection);

            // the response matches its cache entry: repeat the request over the network
            if (!useCache) {
                Response firstResponse = response.cacheResponse;
                final long lastFetchStamp = response.sentRequestAtMillis;
                // Both tests must hold: with startMillis 1000, a response sent at 1005 whose
                // cacheResponse was also sent at 1005 triggers the repeat, but a sent time of 900
                // does not.
                if (firstResponse != null
                        && startMillis < lastFetchStamp
                        && lastFetchStamp == firstResponse.sentRequestAtMillis) {
                    Request cloneRequest = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                    Response networkResponse = realChain.proceed(cloneRequest, realChain.streamAllocation,
                            realChain.httpCodec, realChain.connection);
                    // A network reply below 400 replaces the first response, whose body is closed
                    // first; otherwise the network body is closed and the first response is
                    // returned.
                    if (networkResponse.code < 400) {
                        response.body.close();
                        return networkResponse;
                    }
                    networkResponse.body.close();
                }
            }

            // otherwise lets follow the http-cache rules
            return response;
        }

    }

    public static class ErrorWrapInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            InterceptorChain realChain;
            Request request;

            // Even a failing cast or request read surfaces as IOException, so this layer throws no
            // other type.
            try {
                realChain = (InterceptorChain) chain;
                request = realChain.request;
            } catch (Throwable e) {
                throw new IOException(e);
            }

            try {
                return realChain.proceed(request);
            } catch (IOException e) {
                throw e;
            } catch (Throwable e) {
                throw new IOException(e);
            }
        }
    }

    public static class RequestHeaderInterceptor implements Interceptor {

        public final Context context;

        public RequestHeaderInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            InterceptorChain realChain = (InterceptorChain) chain;
            Request.Builder builder = realChain.request.newBuilder();

            // Headers are fetched from CommonUtil.getHeaders on every request, and each one goes
            // onto a copy of the request.
            Map<String, String> headers = CommonUtil.getHeaders(context);
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            Response.Builder responseBuilder = realChain.proceed(builder.build(), realChain.streamAllocation,
                    realChain.httpCodec, realChain.connection).newBuilder();
            // All Vary headers are removed from the response as it passes back up, so any layer
            // above sees none.
            responseBuilder.headers.removeAll("Vary");
            return responseBuilder.build();
        }
    }

}
