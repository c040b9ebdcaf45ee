// Stand-in for ijkplayer's native player (a decoder, not served here). It decodes nothing: it opens
// the URL it is given and reports prepared once the source answers, completion when the source's
// data ends, and an I/O error when the source cannot be read. Reports come on the main thread.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    public final Map<String, Long> options = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SurfaceHolder display;
    public String path;
    public Map<String, String> headers;
    public OnPreparedListener onPrepared;
    public OnCompletionListener onCompletion;
    public OnErrorListener onError;
    public volatile InputStream source;
    public volatile boolean released;
    public boolean playing;
    public long position;

    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setDisplay(SurfaceHolder display) {
        this.display = display;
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
                report(() -> onPrepared.onPrepared(this));
                byte[] buffer = new byte[8192];
                while (!released && source.read(buffer) != -1) {
                    position++;
                }
                report(() -> onCompletion.onCompletion(this));
            } catch (IOException e) {
                report(() -> onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO));
            }
        }, "IjkMediaPlayer").start();
    }

    public final void report(Runnable event) {
        handler.post(() -> {
            if (!released) {
                event.run();
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seekTo(long position) {
        this.position = position;
    }

    public void stop() {
        playing = false;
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
