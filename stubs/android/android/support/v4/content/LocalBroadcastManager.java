// Stand-in for the Support Library's LocalBroadcastManager: in-process broadcasts delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Builds a new instance whenever the application context differs from the one held, unlike the
     * Support Library, which keeps its first instance for the life of the process.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Queues the intent for every matching receiver; returns whether any matched. */
    public boolean sendBroadcast(final Intent intent) {
        final List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                int match = r.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                if (match >= 0) {
                    matched.add(r);
                }
            }
        }
        for (final Registration r : matched) {
            mainHandler.post(new Runnable() {
                public void run() {
                    boolean stillRegistered;
                    synchronized (registrations) {
                        stillRegistered = registrations.contains(r);
                    }
                    if (stillRegistered) {
                        // Each receiver gets a copy of the intent, whereas the Support Library
                        // hands every receiver the same Intent object.
                        r.receiver.onReceive(appContext, new Intent(intent));
                    }
                }
            });
        }
        return !matched.isEmpty();
    }
}
