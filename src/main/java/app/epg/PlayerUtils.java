package app.epg;

import android.content.Context;

public class PlayerUtils {
    /**
     * The channel configuration the player was given; null until the channel list has loaded.
     */
    public static Object config;

    /**
     * Releases the app's own player, ahead of a plugin's or the media service's player.
     */
    public static void release(Context context) {
        ChannelManager.getInstance().stopPlayback();
    }
}
