/*
 * Builds LiveActivity with its default launch and checks the wiring: the application context, the
 * channel manager's listener and container, and the views the layout must provide. It then waits
 * for start-up and for the window background to turn transparent. Finally it confirms that the
 * default channel, hotel-info, is playing.
 */
package com.ralredor.hoteltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import app.epg.ChannelManager;

import com.ralredor.hoteltv.main.LiveActivity;
import com.ralredor.hoteltv.main.LiveApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends LiveTestBase {

    @Test
    public void appStartsFromTheManifestAndOpensTheDefaultChannel() throws Exception {
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();

        assertSame(activity.getApplication(), LiveApplication.appContext);
        ChannelManager manager = ChannelManager.getInstance();
        // The activity registers itself as the manager's listener and hands over its player
        // container.
        assertSame(activity, manager.listener);
        assertSame(activity.findViewById(R.id.player_container), manager.container);
        for (int id : new int[]{R.id.poster_view, R.id.loading_view, R.id.program_guide_view, R.id.stream_invalid_view,
                R.id.channel_num_view}) {
            assertNotNull(activity.findViewById(id));
        }
        assertNotNull(((ViewGroup) activity.findViewById(R.id.loading_view)).findViewById(R.id.current_speed));

        // the start-up chain finishes, then the prepared stream turns the window background transparent
        waitFor(() -> activity.isInitialized);
        // Color 0 is fully transparent in ARGB, so this condition holds only once the background
        // has been cleared.
        waitFor(() -> {
            Drawable background = activity.getWindow().getDecorView().getBackground();
            return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0;
        });
        assertEquals("hotel-info", manager.currentChannel.getChannelId());
        assertEquals(manager.currentChannel.url, manager.player.core.player.path);
    }
}
