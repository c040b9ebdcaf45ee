// Stand-in for ijkplayer's native player (a decoder, not served here). It decodes nothing: it opens
// the URL it is given and reports prepared once the source answers, completion when the source's
// data ends, and an I/O error when the source cannot be read, each to its listener if one is set.
// Reports come on the main thread.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public String path;
    public Map<String, String> headers;
    public OnPreparedListener onPrepared;
    public OnCompletionListener onCompletion;
    public OnErrorListener onError;
    public volatile InputStream source;
    public volatile boolean released;

    // Decoding options, the display and the transport calls have nothing to act on: nothing is decoded.
    public void setOption(int category, String name, long value) {
    }

    public void setDisplay(SurfaceHolder display) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public void prepareAsync() {
        new Thread(() -> {
            try {
                URLConnection connection = new URL(path).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                    throw new IOException("source answered " + ((HttpURLConnection) connection).getResponseCode());
                }
                source = connection.getInputStream();
                report(onPrepared, () -> onPrepared.onPrepared(this));
                byte[] buffer = new byte[8192];
                while (!released && source.read(buffer) != -1) {
                }
                report(onCompletion, () -> onCompletion.onCompletion(this));
            } catch (IOException e) {
                report(onError, () -> onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO));
            }
        }, "IjkMediaPlayer").start();
    }

    public final void report(Object listener, Runnable event) {
        handler.post(() -> {
            if (!released && listener != null) {
                event.run();
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void seekTo(long position) {
    }

    public void stop() {
    }

    public void release() {
        released = true;
        InputStream in = source;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
