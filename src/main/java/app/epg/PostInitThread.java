package app.epg;

import com.ralredor.hoteltv.main.BaseActivity;

/**
 * Waits until the start-up latch is down, then runs the activity's init on the main thread.
 */
public class PostInitThread extends Thread {
    public final AppInitializer initializer;

    public PostInitThread(AppInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        try {
            initializer.initLatch.await();
        } catch (InterruptedException e) {
            return;
        }
        BaseActivity activity = (BaseActivity) initializer.listener;
        activity.runOnUiThread(activity::init);
    }
}
