package com.telretor.foxinteraction.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telretor.foxinteraction.entities.events.sync.InternetUnavailableEvent;
import com.telretor.foxinteraction.entities.events.sync.SyncDoneEvent;
import com.telretor.foxinteraction.entities.events.sync.SyncStartEvent;
import com.telretor.foxinteraction.models.sync.SyncModelImpl;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.DateUtils;
import com.telretor.foxinteraction.system.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one full sync (SyncModelImpl.sync) on a worker thread per start, then stops itself. A start
 * while a run is active is ignored. SyncStartEvent, InternetUnavailableEvent and SyncDoneEvent are
 * posted on the main thread, since their subscribers touch views.
 */
public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Static so every start and instance shares one flag; atomic because other threads read it
     * while the worker runs.
     */
    private static final AtomicBoolean synchronizing = new AtomicBoolean(false);

    /**
     * True from the accepted start until SyncDoneEvent is posted; readable from any thread.
     */
    public static boolean isSynchronizing() {
        return synchronizing.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts arrive on the main thread; the running run stops the service when it ends.
        if (synchronizing.get()) {
            return START_NOT_STICKY;
        }

        Context appContext = getApplicationContext();

        if (!DeviceUtils.isConnected(appContext)) {
            EventBus.getDefault().post(new InternetUnavailableEvent());
            // No run was started and the flag was never set, so the service stops at once.
            stopSelf();
            return START_NOT_STICKY;
        }

        // Set before the thread starts, so a second start that arrives right after is already
        // ignored.
        synchronizing.set(true);
        EventBus.getDefault().post(new SyncStartEvent());
        new Thread(() -> runSync(appContext), TAG).start();

        return START_NOT_STICKY;
    }

    // Worker thread.
    private void runSync(Context appContext) {
        boolean result = false;
        String error = null;
        // Epoch zero stands for times the sync never reported, for example when it threw before
        // returning.
        Date started = new Date(0);
        Date ended = new Date(0);

        try {
            SyncModelImpl syncModel = new SyncModelImpl(appContext);
            result = Boolean.TRUE.equals(syncModel.sync());
            error = syncModel.getLastError();
            started = syncModel.getMillisSyncStarted();
            ended = syncModel.getMillisSyncEnded();
        } catch (Throwable t) {
            Log.e(TAG, "Sync failed", t);
            error = t.getMessage();
        }

        final boolean done = result;
        final SyncDoneEvent event = new SyncDoneEvent(done, error, started, ended);

        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a successful run stamps the last-sync time. The stamp is the moment the result
            // reaches the main thread, not the sync's own end time.
            if (done) {
                new Preferences("system", appContext)
                        .putString("dt_last_sync", DateUtils.dateToString(new Date(), "dd/MM/yyyy HH:mm:ss"));
            }
            // Cleared before posting, so a subscriber that restarts the sync on SyncDoneEvent is
            // not ignored.
            synchronizing.set(false);
            EventBus.getDefault().post(event);
            // stopSelf() without a start id stops the service even when starts were ignored
            // meanwhile.
            stopSelf();
        });
    }
}
