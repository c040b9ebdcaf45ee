package app.epg;

import android.os.Message;

import com.ralredor.hoteltv.main.LiveActivity;

/**
 * Turns a channel's start and its stream's arrival into the overlays: loading, poster, program
 * guide and stream error.
 */
public class PlayerEventListener {
    public final ChannelManager manager;

    public PlayerEventListener(ChannelManager manager) {
        this.manager = manager;
    }

    public void onChannelStart(ChannelGroupInfo.Channel channel) {
        manager.listener.restartLoading();
        LiveActivity.UiHandler ui = LiveActivity.uiHandler;
        if (ui == null) {
            return;
        }
        ui.sendEmptyMessage(17);
        ui.sendEmptyMessage(8);
        ui.removeMessages(9);
        ui.sendEmptyMessageDelayed(9, 5000L);
        if (!CommonUtil.isEmpty(channel.poster)) {
            // full screen on the 1920x1080 design size
            ui.sendMessage(Message.obtain(ui, 6, 1920, 1080, channel.poster));
        }
    }

    public void onPrepared() {
        manager.listener.hideLoading();
        manager.listener.hidePoster();
        if (LiveActivity.uiHandler != null) {
            // the video shows through a transparent window background
            LiveActivity.uiHandler.sendEmptyMessage(1);
        }
    }
}
