/*
 * Overlay shown while a channel starts, with the channel name, a sliding indicator and the live
 * download speed from NetSpeedView. show() starts the animation and the speed loop for the current
 * channel, and hide() stops both. hide() also clears the speed baseline, so the first reading
 * after each show() is 0.
 */
package com.ralredor.hoteltv.ui;

import app.epg.ChannelGroupInfo;
import app.epg.ChannelManager;
import app.epg.CommonUtil;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.TrafficStats;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.ralredor.hoteltv.R;
import com.ralredor.uicompat.scale.ScaleLinearLayout;

public class PlayLoadingView extends ScaleLinearLayout {
    public final TextView titleView;
    public final View indicatorView;
    public final NetSpeedView speedView;
    /**
     * Stays null until the first show() that has a valid channel.
     */
    public ObjectAnimator loadingAnimator;

    public PlayLoadingView(Context context) {
        this(context, null);
    }

    public PlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_play_loading, this, true);
        this.titleView = root.findViewById(R.id.channel_title);
        this.indicatorView = root.findViewById(R.id.loading_bar);
        this.speedView = root.findViewById(R.id.current_speed);
    }

    public void hide() {
        if (this.loadingAnimator != null) {
            // Cancelling stops the endless repeat; the same animator is started again by the next
            // show().
            this.loadingAnimator.cancel();
        }

        this.speedView.setVisibility(GONE);
        if (this.speedView.handler != null) {
            // Removing the pending tick ends the 1200 ms refresh loop of the speed view.
            this.speedView.handler.removeMessages(1);
        }
        // Clearing the baseline makes the first value after the next show() 0, as on the first show.
        this.speedView.lastTimeMillis = 0L;
        this.speedView.lastRxKb = 0L;

        this.setVisibility(GONE);
    }

    public void show() {
        ChannelGroupInfo.Channel channel = ChannelManager.getInstance().currentChannel;
        // With no channel or name there is nothing to title, so the overlay is hidden instead.
        if (channel == null || CommonUtil.isEmpty(channel.getName())) {
            this.hide();
            return;
        }

        // Created once and reused. It slides the indicator 300 px in 800 ms and repeats forever.
        if (this.loadingAnimator == null) {
            // Created once and reused. It slides the indicator 300 px in 800 ms and repeats
            // forever.
            this.loadingAnimator = ObjectAnimator.ofFloat(this.indicatorView, "translationX", 300.0F);
            this.loadingAnimator.setDuration(800L);
            this.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.loadingAnimator.setInterpolator(new AccelerateInterpolator());
        }

        // start() runs the animation from its beginning on every show().
        this.loadingAnimator.start();
        this.titleView.setText(channel.getName());
        // Traffic stats are unsupported on this device
        if (TrafficStats.getUidRxBytes(speedView.getContext().getApplicationInfo().uid) == -1L) {
            speedView.setVisibility(GONE);
        } else {
            if (speedView.handler != null) {
                // Any pending tick is removed before updateSpeed queues a new one, so repeated
                // show() calls keep a single loop.
                speedView.handler.removeMessages(1);
            }

            speedView.setVisibility(VISIBLE);
            speedView.updateSpeed();
        }

        this.setVisibility(VISIBLE);
    }
}
