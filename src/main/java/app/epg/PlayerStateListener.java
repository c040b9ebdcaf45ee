package app.epg;

import android.util.Log;

import com.ralredor.hoteltv.main.LiveActivity;

/**
 * Turns a failed stream into the error toast and the stream-invalid message.
 */
public class PlayerStateListener {
    public final ChannelManager manager;

    public PlayerStateListener(ChannelManager manager) {
        this.manager = manager;
    }

    public void report(int what, int extra) {
        Log.w("Player", "playback error " + what + "/" + extra);
        manager.listener.hideLoading();
        manager.listener.showErrorToast();
        if (LiveActivity.uiHandler != null) {
            LiveActivity.uiHandler.sendEmptyMessage(16);
        }
    }
}
