package app.epg;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralredor.hoteltv.main.LiveActivity;

/**
 * Touch counterparts of the remote keys: a tap is OK (channel menu), a long press is MENU
 * (settings), a fling up or down is channel up or down.
 */
public class LiveGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final LiveActivity activity;

    public LiveGestureListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.showChannelMenu();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        activity.showSettingsDialog();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        if (velocityY < 0) {
            ChannelManager.getInstance().playNext(1);
        } else {
            ChannelManager.getInstance().playPrevious(1);
        }
        return true;
    }
}
