// Stand-in for the outside HTTP library's interceptor chain. After the last interceptor the request
// goes to OkHttp: a whole call for the application chain, the rest of OkHttp's own chain for the
// network one.
package app.epg;

import java.io.IOException;
import java.util.List;

public final class InterceptorChain implements Interceptor.Chain {
    public final List<Interceptor> interceptors;
    public final int index;
    public final Request request;
    public final HttpClient client;
    public final okhttp3.Interceptor.Chain network;
    public StreamAllocation streamAllocation;
    public Object httpCodec;
    public RealConnection connection;

    public InterceptorChain(List<Interceptor> interceptors, int index, Request request, HttpClient client,
                            okhttp3.Interceptor.Chain network) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.client = client;
        this.network = network;
    }

    public Response proceed(Request request) throws IOException {
        return proceed(request, streamAllocation, httpCodec, connection);
    }

    public Response proceed(Request request, StreamAllocation streamAllocation, Object httpCodec,
                            RealConnection connection) throws IOException {
        if (index < interceptors.size()) {
            InterceptorChain next = new InterceptorChain(interceptors, index + 1, request, client, network);
            next.streamAllocation = streamAllocation;
            next.httpCodec = httpCodec;
            next.connection = connection;
            return interceptors.get(index).intercept(next);
        }
        okhttp3.Response raw = network != null
                ? network.proceed(request.raw)
                : client.okHttp.newCall(request.raw).execute();
        return new Response(raw);
    }
}
