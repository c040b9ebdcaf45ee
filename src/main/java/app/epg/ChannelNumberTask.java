/*
 * A timer task that plays the channel whose number was typed into KeyEventHandler and then clears
 * the typing state.
 */
package app.epg;

import com.ralredor.hoteltv.main.LiveActivity;

import java.util.TimerTask;

/**
 * Plays the typed channel number once no digit has followed for three seconds.
 */
public class ChannelNumberTask extends TimerTask {
    public final KeyEventHandler handler;
    public final ChannelManager manager;

    public ChannelNumberTask(KeyEventHandler handler, ChannelManager manager) {
        this.handler = handler;
        this.manager = manager;
    }

    @Override
    public void run() {
        // The number is read before the reset. Playing is posted to the UI handler because a
        // TimerTask runs on its timer's thread.
        int number = handler.inputNumber;
        handler.inputNumber = 0;
        handler.pendingTask = null;
        LiveActivity.UiHandler ui = LiveActivity.uiHandler;
        ui.sendEmptyMessage(19);
        ui.post(() -> manager.playByNumber(number));
    }
}
