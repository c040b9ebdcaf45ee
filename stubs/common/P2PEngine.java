// Stand-in for the native P2P engine (not here): it keeps the tasks it is given and answers a query
// for a task's URL with the address the engine serves it from; it shares nothing with peers.
package common;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

public class P2PEngine {
    public final Context context;
    public final Set<String> tasks = new LinkedHashSet<>();
    public volatile boolean running;
    public long limit;

    public P2PEngine(Context context) {
        this.context = context;
    }

    public void init() {
        running = true;
    }

    public synchronized void addTask(String url) {
        tasks.add(url);
    }

    public synchronized String query(String url) {
        if (!running || !tasks.contains(url)) {
            return null;
        }
        return "http://127.0.0.1:6990/p2p?url=" + Uri.encode(url);
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public synchronized void shutdown() {
        running = false;
        tasks.clear();
    }
}
