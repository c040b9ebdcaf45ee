package app.epg;

import java.util.concurrent.CountDownLatch;

/**
 * Released by the first playback event or failure that reaches PlayCallback.
 */
public class LoadWaiter {
    public final CountDownLatch latch = new CountDownLatch(1);
}
