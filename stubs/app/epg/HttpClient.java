// Stand-in for the client of the outside HTTP library whose renamed internals the app calls: it hands
// the network, the connection pool and the HTTP cache on to OkHttp 3.12.13.
package app.epg;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {
    public final CallDispatcher dispatcher = new CallDispatcher();
    public final List<Interceptor> interceptors;
    public final OkHttpClient okHttp;

    public HttpClient(Builder builder) {
        interceptors = new ArrayList<>(builder.interceptors);
        List<Interceptor> network = new ArrayList<>(builder.networkInterceptors);
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                // the app's network interceptors run where OkHttp runs its own: after its cache
                .addNetworkInterceptor(chain -> new InterceptorChain(network, 0, new Request(chain.request()), this, chain)
                        .proceed(new Request(chain.request())).raw);
        if (builder.proxy != null) {
            ok.proxy(builder.proxy);
        }
        if (builder.cache != null) {
            ok.cache(builder.cache.cache);
        }
        okHttp = ok.build();
    }

    public static class Builder {
        public final List<Interceptor> interceptors = new ArrayList<>();
        public final List<Interceptor> networkInterceptors = new ArrayList<>();
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
        public DiskCache cache;
        public Object internalCache;
        public Proxy proxy;
    }
}
