package app.epg;

import com.ralredor.hoteltv.main.LiveActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote-key state of LiveActivity: the number typed so far and the task that plays it.
 */
public class KeyEventHandler {
    public final LiveActivity activity;
    public final Timer timer = new Timer("ChannelNumber", true);
    public int inputNumber;
    public TimerTask pendingTask;

    public KeyEventHandler(LiveActivity activity) {
        this.activity = activity;
    }
}
