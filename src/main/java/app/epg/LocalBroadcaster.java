/*
 * Delivers intents to receivers inside this process. sendBroadcast looks up the registrations
 * listed under the intent's action and keeps those whose filter matches. It then posts each
 * delivery to the main looper. The receivers and actions maps are filled from outside; the code
 * here only reads actions, while holding the lock on receivers. A registration marked dead before
 * its posted delivery runs is skipped.
 */
package app.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-process broadcasts. Receivers are registered straight into the two maps (see LiveActivity) and
 * are called on the main thread.
 */
public class LocalBroadcaster {
    /**
     * Created lazily by getInstance, so the context of the first caller decides which application
     * context is kept.
     */
    public static LocalBroadcaster instance;

    public final Context appContext;
    public final HashMap<BroadcastReceiver, ArrayList<Registration>> receivers = new HashMap<>();
    public final HashMap<String, ArrayList<Registration>> actions = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LocalBroadcaster(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context);
        }
        return instance;
    }

    public boolean sendBroadcast(Intent intent) {
        // Matches are collected under the lock and posted after it is released, so the lock is not
        // held while handlers are queued.
        ArrayList<Registration> matched = new ArrayList<>();
        synchronized (receivers) {
            ArrayList<Registration> entries = actions.get(intent.getAction());
            if (entries != null) {
                for (Registration registration : entries) {
                    // IntentFilter.match returns a negative value when there is no match; the last
                    // argument is only a log tag.
                    if (registration.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcaster") >= 0) {
                        matched.add(registration);
                    }
                }
            }
        }
        for (Registration registration : matched) {
            handler.post(() -> {
                if (!registration.dead) {
                    registration.receiver.onReceive(appContext, intent);
                }
            });
        }
        // True when at least one registration matched, even if that delivery is later skipped as
        // dead.
        return !matched.isEmpty();
    }

    public static class Registration {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        /**
         * Read on the main thread just before delivery, so setting it stops deliveries that are
         * posted but have not yet run.
         */
        public boolean dead;

        public Registration(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }
}
