/*
 * Keeps a deque of pooled connections and a cleanup Runnable that evicts idle ones. Each pass of
 * the task locks the pool and sorts every connection into in-use or idle using
 * pruneAndGetAllocationCount. It then removes the longest-idle connection and closes its socket
 * outside the lock, or waits on the pool's monitor until the next connection could expire, or
 * returns once the pool holds no connections at all. The connections deque and the cleanupRunning
 * flag are shared state guarded by that same monitor, which the task both locks and waits on.
 */
package app.epg;

import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ConnectionPool {

    /**
     * Zero core threads with a SynchronousQueue hand each submitted task straight to an idle or
     * new thread, and idle threads end after 60 seconds.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(0 /* corePoolSize */,
            Integer.MAX_VALUE /* maximumPoolSize */, 60L /* keepAliveTime */, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp ConnectionPool", true));

    public final int maxIdleConnections;
    public final long keepAliveNanos;

    public boolean cleanupRunning;

    /**
     * Guarded by the pool's monitor: cleanupTask iterates it and removes from it only inside
     * synchronized blocks.
     */
    public final Deque<RealConnection> connections = new ArrayDeque<>();

    public final RouteDatabase routeDatabase = new RouteDatabase();

    /**
     * Fixes the limits at 5 idle connections and a keep-alive of 5 minutes, which is
     * 300,000,000,000 nanoseconds.
     */
    public ConnectionPool() {
        this.maxIdleConnections = 5;
        this.keepAliveNanos = TimeUnit.MINUTES.toNanos(5L);
    }

    /**
     * 处理并统计所使用的数量
     *
     * @return this count of connections hold allocations.
     */
    public final int pruneAndGetAllocationCount(RealConnection connection, long now) {
        // Walks the connection's allocation references; one whose referent is gone means a
        // StreamAllocation was dropped without being released, so it is logged as a leak and
        // removed.
        List<Reference<StreamAllocation>> references = connection.allocations;
        // The index advances only past live references, because remove(i) shifts the next element
        // into slot i.
        for (int i = 0; i < references.size(); ) {
            Reference<StreamAllocation> ref = references.get(i);

            if (ref.get() != null) {
                i++;
                // 如果正在使用，直接跳过
                continue;
            }

            // 如果没有任何引用，使用次数减1，并且移除
            String message = "A connection to " + connection.route.address.url
                    + " was leaked. Did you forget to close a response body?";
            Platform.PLATFORM.log(Platform.WARN, message, null);

            references.remove(i);
            // Once any leak is found, the connection takes no new streams.
            connection.noNewStreams = true;

            if (references.isEmpty()) {
                // Back-dating by a full keep-alive makes the connection look already expired: with
                // now at 1000 s and keep-alive 300 s, idleAtNanos becomes 700 s, the idle duration
                // is exactly 300 s, and the >= test in cleanupTask evicts it.
                connection.idleAtNanos = now - keepAliveNanos;
                return 0;
            }
        }
        // Counts only surviving live references; a list that was empty on entry also gives 0, but
        // leaves idleAtNanos unchanged.
        return references.size();
    }

    public final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            for (; ; ) {
                long now = System.nanoTime();
                long waitNanos;
                RealConnection longestIdleConnection = null;

                synchronized (ConnectionPool.this) {
                    int inUseConnectionCount = 0;
                    int idleConnectionCount = 0;
                    // Starting at Long.MIN_VALUE guarantees the first idle connection becomes the
                    // eviction candidate.
                    long longestIdleDurationNs = Long.MIN_VALUE;

                    for (RealConnection connection : connections) {
                        // 如果正在使用，累加正在使用的数量
                        if (pruneAndGetAllocationCount(connection, now) > 0) {
                            inUseConnectionCount++;
                            continue;
                        }

                        idleConnectionCount++;

                        // 获取所依赖连接在连接池里时间最长的一个
                        long idleDurationNs = now - connection.idleAtNanos;
                        if (idleDurationNs > longestIdleDurationNs) {
                            longestIdleDurationNs = idleDurationNs;
                            longestIdleConnection = connection;
                        }
                    }

                    // With maxIdleConnections 5, a sixth idle connection forces out the
                    // longest-idle one even if it is fresh; otherwise, with a longest idle time of
                    // 2 minutes, the wait is the remaining 3 minutes.
                    if (longestIdleDurationNs >= keepAliveNanos
                            || idleConnectionCount > maxIdleConnections) {
                        // 要么引用超时，要么超过了最大连接距。均从连接池里移除该依赖，并且立即唤醒关闭连接池的线程
                        connections.remove(longestIdleConnection);
                        waitNanos = 0L;
                    } else if (idleConnectionCount > 0) {
                        // 下次唤醒，就是引用在超时时间的结束时刻
                        waitNanos = keepAliveNanos - longestIdleDurationNs;
                    } else if (inUseConnectionCount > 0) {
                        // 无连接，只下次给个默认的唤醒时间
                        waitNanos = keepAliveNanos;
                    } else {
                        // 表示后续不再启动唤醒机制
                        cleanupRunning = false;
                        // -1 makes the loop below return; the flag is cleared while the lock is
                        // still held.
                        waitNanos = -1L;
                    }
                }

                if (waitNanos == -1L) return;
                // The evicted socket is closed outside the synchronized block so socket work does
                // not hold the pool lock, and the scan then repeats at once.
                if (waitNanos == 0L) {
                    // a connection was evicted: close it and cleanup again immediately.
                    Util.closeQuietly(longestIdleConnection.socket);
                    continue;
                }
                // Object.wait takes milliseconds plus a nanosecond remainder: 2,500,000,123 ns
                // splits into 2500 ms and 123 ns, and the remainder is always below 1,000,000, so
                // it fits an int.
                long ms = waitNanos / 1000000L;
                waitNanos -= (ms * 1000000L);
                synchronized (ConnectionPool.this) {
                    try {
                        // Waiting releases the pool monitor; a notify on the pool or an interrupt
                        // just ends the wait early, and the loop rescans.
                        ConnectionPool.this.wait(ms, (int) waitNanos);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    };

}
