/*
 * Shows a banner with the current channel's name, its number and the titles of its next two
 * programmes. showCurrentProgram reads the channel from ChannelManager and uses the programme list
 * cached in ContentUtils when one exists. Otherwise it shows placeholder lines and submits an
 * EpgFetchTask for today's programmes to EpgManager's executor. The results come back through
 * PlayBillCallback to onProgramsLoaded, which posts the update to the UI thread. The banner is
 * hidden when the channel, its name or its EPG id is missing.
 */
package com.ralredor.hoteltv.ui;

import app.epg.ChannelGroupInfo;
import app.epg.ChannelManager;
import app.epg.CommonUtil;
import app.epg.ContentRequest;
import app.epg.ContentUtils;
import app.epg.EpgManager;
import app.epg.PlayBillCallback;
import app.epg.TimeProvider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralredor.hoteltv.R;
import com.ralredor.hoteltv.entity.ContentEntity;
import com.ralredor.uicompat.scale.ScaleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayBillView extends ScaleRelativeLayout {
    public final TextView nameView;
    /**
     * Shows the channel number, despite the id of the view it is bound to.
     */
    public final TextView numberView;
    public final MarqueeTextView firstChannelView;
    public final MarqueeTextView secondChannelView;

    public PlayBillView(Context context) {
        this(context, null);
    }

    public PlayBillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_play_bill, this, true);
        this.nameView = root.findViewById(R.id.channel_name_tv);
        this.numberView = root.findViewById(R.id.current_time_tv);
        this.firstChannelView = root.findViewById(R.id.first_channel_play_tv);
        this.secondChannelView = root.findViewById(R.id.second_channel_play_tv);
    }

    public void showCurrentProgram() {
        // A missing channel, name or EPG id sends control to the else branch, which hides the
        // whole banner.
        ChannelGroupInfo.Channel channel = ChannelManager.getInstance().currentChannel;
        if (channel != null && !CommonUtil.isEmpty(channel.getName()) && !CommonUtil.isEmpty(channel.getEpgId())) {
            this.nameView.setText(channel.getName());
            this.numberView.setText(String.valueOf(channel.number));
            final String epgId = channel.getEpgId();
            List<ContentEntity> programs = ContentUtils.getContents(epgId);
            // Null means nothing is cached; placeholders are shown first so the titles of the
            // previous channel do not stay on screen while loading.
            if (programs == null) {
                this.showUpcoming(null);
                PlayBillCallback callback = new PlayBillCallback(this);
                if (CommonUtil.isEmpty(epgId)) {
                    callback.view.onProgramsLoaded(null);
                } else {
                    List<ContentEntity> list = ContentUtils.getContents(epgId);
                    if (list != null && !list.isEmpty()) {
                        callback.view.onProgramsLoaded(list);
                    } else {
                        // Nothing cached: load today's programs in the background
                        EpgManager epg = EpgManager.INSTANCE;
                        // The day is formatted as yyyyMMdd from TimeProvider's clock rather than
                        // the system clock.
                        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(TimeProvider.INSTANCE.currentTimeMillis()));
                        ContentRequest request = new ContentRequest(epgId, callback);
                        // EpgFetchTask is an inner class of EpgManager and runs on executor. Results
                        // come back through PlayBillCallback to onProgramsLoaded.
                        EpgManager.executor.execute(epg.new EpgFetchTask(epgId, date, request));
                    }
                }
            } else {
                // A cached list is used even when empty, in which case showUpcoming falls back to
                // the no-data text.
                this.showUpcoming(ContentUtils.getProgramTitles(programs));
            }

            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Can run on the executor thread, hence the post to the UI thread; a null or empty result
     * leaves the placeholders in place.
     */
    public void onProgramsLoaded(List programs) {
        if (programs != null && !programs.isEmpty()) {
            this.post(() -> {
                this.showUpcoming(ContentUtils.getProgramTitles(programs));
            });
        }

    }

    /**
     * Only the first two titles are used: null or empty shows no-data on both lines, and a single
     * title leaves the second line as no-data.
     */
    public final void showUpcoming(List<String> upcoming) {
        String firstText = this.getResources().getString(R.string.channel_play_notice, this.getResources().getString(R.string.no_program_data));
        String secondText = this.getResources().getString(R.string.channel_play_notice2, this.getResources().getString(R.string.no_program_data));
        if (upcoming != null && !upcoming.isEmpty()) {
            firstText = this.getResources().getString(R.string.channel_play_notice, upcoming.get(0));
            if (upcoming.size() > 1) {
                secondText = this.getResources().getString(R.string.channel_play_notice2, upcoming.get(1));
            }
        }

        this.firstChannelView.setText(firstText);
        this.secondChannelView.setText(secondText);
    }
}
