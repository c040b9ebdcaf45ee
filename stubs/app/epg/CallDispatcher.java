// Stand-in for the outside HTTP library's dispatcher: it runs asynchronous calls on its executor and
// starts waiting ones as running ones finish.
package app.epg;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CallDispatcher {
    public int maxRequests = 64;
    public int maxRequestsPerHost = 5;
    public final Deque<HttpCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();
    public final Deque<HttpCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    public final Deque<HttpCall> runningSyncCalls = new ArrayDeque<>();
    public ExecutorService executorService;

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), Util.threadFactory("HttpClient Dispatcher", false));
        }
        return executorService;
    }

    public synchronized int runningCallsForHost(HttpCall.AsyncCall call) {
        int count = 0;
        for (HttpCall.AsyncCall running : runningAsyncCalls) {
            if (running.host().equals(call.host())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike OkHttp's dispatcher, this stub runs no idle callback when the last running call
     * finishes.
     */
    public <T> void finished(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            if (!calls.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
            if (!promoteCalls) {
                return;
            }
            for (Iterator<HttpCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext()
                    && runningAsyncCalls.size() < maxRequests; ) {
                HttpCall.AsyncCall ready = i.next();
                if (runningCallsForHost(ready) < maxRequestsPerHost) {
                    i.remove();
                    runningAsyncCalls.add(ready);
                    executorService().execute(ready);
                }
            }
        }
    }
}
