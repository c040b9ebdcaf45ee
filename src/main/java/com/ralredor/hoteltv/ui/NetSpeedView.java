/*
 * Shows the device's download rate as text and refreshes it every 1200 ms. Each updateSpeed call
 * measures received kilobytes since the previous call from TrafficStats, then schedules the next
 * call through a main-looper handler that holds only a weak reference to the view. The loop
 * continues until message 1 is removed from the handler and the baseline fields are cleared from
 * outside.
 */
package com.ralredor.hoteltv.ui;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.ralredor.uicompat.scale.ScaleTextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class NetSpeedView extends ScaleTextView {
    /**
     * Baseline for the next reading; zero in either field means there is none, so the next reading
     * shows 0.
     */
    public long lastTimeMillis = 0L;
    public long lastRxKb = 0L;
    public SpeedHandler handler = new SpeedHandler(this);

    public NetSpeedView(Context context) {
        this(context, null);
    }

    public NetSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void refresh(NetSpeedView view) {
        view.updateSpeed();
    }

    public final void updateSpeed() {
        long now = System.currentTimeMillis();
        // Device-wide bytes received since boot, truncated to whole kilobytes.
        long rx = TrafficStats.getTotalRxBytes() / 1024L;
        long speedKBPS = 0L;
        if (this.lastTimeMillis > 0L && this.lastRxKb > 0L && now != this.lastTimeMillis) {
            // Example: 600 KB received over 1200 ms gives 600 * 1000 / 1200 = 500, shown as
            // "500Kb/s"; integer division truncates.
            speedKBPS = (rx - this.lastRxKb) * 1000L / (now - this.lastTimeMillis);
        }

        this.lastTimeMillis = now;
        this.lastRxKb = rx;

        String speedTxt;
        // Values above 1024 are divided by 1024, so 3000 becomes "2Mb/s".
        if (speedKBPS > 1024L) {
            speedTxt = String.format(Locale.CHINA, "%dMb/s", speedKBPS / 1024L);
        } else {
            speedTxt = String.format(Locale.CHINA, "%dKb/s", speedKBPS);
        }

        this.setText(speedTxt);
        if (this.handler != null) {
            // Every call queues another tick, so a call made while one is pending runs a second
            // loop; callers remove message 1 first.
            this.handler.sendEmptyMessageDelayed(1, 1200L);
        }
    }

    /**
     * The weak reference lets a detached view be collected while ticks are still queued; after
     * that, ticks are dropped.
     */
    public static class SpeedHandler extends Handler {
        public final WeakReference<NetSpeedView> viewRef;

        public SpeedHandler(NetSpeedView view) {
            // Bound to the main looper so that setText in updateSpeed runs on the UI thread.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NetSpeedView speedView = this.viewRef.get();
            if (msg.what == 1 && speedView != null) {
                NetSpeedView.refresh(speedView);
            }
        }

    }
}
