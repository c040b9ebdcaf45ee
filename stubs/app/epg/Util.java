// Stand-in for the outside HTTP library's helpers that ConnectionPool and the dispatcher use.
package app.epg;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ThreadFactory;

public final class Util {
    public static ThreadFactory threadFactory(String name, boolean daemon) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(daemon);
            return thread;
        };
    }

    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
