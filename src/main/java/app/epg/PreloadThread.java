/*
 * Runs on its own thread. It fetches the channels endpoint, parses the groups, stores them as the
 * player's config and passes them to the activity, which must implement
 * ChannelManager.ChannelListener.
 */
package app.epg;

import android.util.Log;

import java.util.List;

/**
 * Loads the channel list and hands it to the activity, then counts the start-up latch down.
 */
public class PreloadThread extends Thread {
    public final AppInitializer initializer;

    public PreloadThread(AppInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        try {
            ApiEndpoint endpoint = ApiEndpoint.API_CHANNELS;
            Request request = new Request.Builder().url(ApiHostManager.instance.buildHostUrl(endpoint)).tag(endpoint.path).build();
            Response response = HttpClientManager.getInstance().execute(request);
            if (response.code < 400) {
                List<ChannelGroupInfo.ChannelGroup> groups = ChannelGroupInfo.parse(response.body.string());
                PlayerUtils.config = groups;
                ((ChannelManager.ChannelListener) initializer.listener).updateChannelList(groups);
            }
        } catch (Exception e) {
            Log.w("Preload", "channel list not loaded", e);
        }
        // Counted down after success, an error status or a caught exception, so a failed load does
        // not leave the start-up latch waiting.
        initializer.countDown();
    }
}
