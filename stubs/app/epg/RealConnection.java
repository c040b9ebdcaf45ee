// Stand-in for the outside HTTP library's pooled connection: what ConnectionPool reads of it.
package app.epg;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class RealConnection {
    public final List<Reference<StreamAllocation>> allocations = new ArrayList<>();
    public final Route route;
    public final Socket socket;
    public long idleAtNanos = Long.MAX_VALUE;
    public boolean noNewStreams;

    /**
     * Unlike OkHttp's connection, this one never connects; it only keeps the socket it is given.
     */
    public RealConnection(String url, Socket socket) {
        this.route = new Route(new Address(url));
        this.socket = socket;
    }

    public static final class Route {
        public final Address address;

        public Route(Address address) {
            this.address = address;
        }
    }

    public static final class Address {
        public final Object url;

        public Address(Object url) {
            this.url = url;
        }
    }
}
