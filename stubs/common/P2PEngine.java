// Stand-in for the native P2P engine (not here): it keeps the tasks it is given and answers a query
// for a task's URL with the address the engine serves it from; it shares nothing with peers. Like
// the native engine's, its state (running, tasks) is the whole process's, not one object's.
package common;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class P2PEngine {
    public static final Set<String> tasks = Collections.synchronizedSet(new LinkedHashSet<>());
    public static volatile boolean running;

    public P2PEngine(Context context) {
    }

    public void init() {
        running = true;
    }

    public void addTask(String url) {
        tasks.add(url);
    }

    public String query(String url) {
        if (!running || !tasks.contains(url)) {
            return null;
        }
        return "http://127.0.0.1:6990/p2p?url=" + Uri.encode(url);
    }

    // It shares nothing, so a transfer limit has nothing to act on.
    public void setLimit(long limit) {
    }

    public void shutdown() {
        running = false;
        tasks.clear();
    }
}
