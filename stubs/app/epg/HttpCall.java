// Stand-in for the outside HTTP library's call: the application interceptors, then OkHttp.
package app.epg;

import java.io.IOException;

public class HttpCall {
    public final HttpClient client;
    public final Request request;
    public boolean executed;

    public HttpCall(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Unlike OkHttp's RealCall, which builds its own retry, bridge, cache and connect interceptors
     * here, this stub runs a separate OkHttp call after the app's interceptors.
     */
    public Response getResponseWithInterceptorChain() throws IOException {
        return new InterceptorChain(client.interceptors, 0, request, client, null).proceed(request);
    }

    public class AsyncCall implements Runnable {
        public final HttpCallback callback;

        public AsyncCall(HttpCallback callback, Object unused) {
            this.callback = callback;
        }

        public String host() {
            return request.raw.url().host();
        }

        @Override
        public void run() {
            try {
                Response response;
                try {
                    response = getResponseWithInterceptorChain();
                } catch (IOException e) {
                    callback.onFailure(HttpCall.this, e);
                    return;
                }
                callback.onResponse(HttpCall.this, response);
            } finally {
                client.dispatcher.finished(client.dispatcher.runningAsyncCalls, this, true);
            }
        }
    }
}
