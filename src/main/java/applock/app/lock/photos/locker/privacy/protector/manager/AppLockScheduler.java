/*
 * Keeps the notification monitor running through a repeating background check. The constructor
 * registers a receiver for the app_lock_loop action and schedules a repeating alarm that
 * broadcasts it. Each broadcast bumps loopCount and, if the notification listener is enabled, runs
 * PermissionHelper.ensureNotificationMonitorRunning on a single worker thread. getInstance shares
 * one scheduler; stop undoes the setup and clears the instance, so the next getInstance builds a
 * fresh one.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLockScheduler {
    private static AppLockScheduler instance;
    private AlarmManager alarmManager;
    private Context context;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Counts received loop broadcasts and is only incremented.
     */
    private int loopCount;
    private BroadcastReceiver loopReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("app_lock_loop".equals(intent.getAction())) {
                AppLockScheduler.this.loopCount = AppLockScheduler.this.loopCount + 1;
                AppLockScheduler.this.runPeriodicCheck();
            }
        }
    };

    private AppLockScheduler(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.executor = Executors.newSingleThreadExecutor();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_lock_loop");
        // Registered before the alarm is set, so the first broadcast has a receiver.
        context.registerReceiver(this.loopReceiver, intentFilter);

        this.alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // With RTC, 10000 ms is a wall-clock time long past, so the alarm fires right away, then
        // every 1800000 ms (30 minutes).
        this.alarmManager.setRepeating(AlarmManager.RTC, 10000L, 1800000L, PendingIntent.getBroadcast(context, 8, new Intent("app_lock_loop"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static AppLockScheduler getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // Later calls ignore their context and return this instance until stop clears it.
        instance = new AppLockScheduler(context);
        return instance;
    }

    private void runPeriodicCheck() {
        // The check is skipped while the listener is off. Exceptions from the monitor call are
        // swallowed, so the worker thread goes on serving later loops.
        if (PermissionHelper.isNotificationListenerEnabled(this.context)) {
            this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        PermissionHelper.ensureNotificationMonitorRunning(AppLockScheduler.this.context);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void stop() {
        // After shutdown the executor finishes work already queued but accepts no new tasks.
        if (this.executor != null && !this.executor.isShutdown()) {
            this.executor.shutdown();
        }

        try {
            // Unregistering a receiver that is not registered throws, hence the catch.
            this.context.unregisterReceiver(this.loopReceiver);
        } catch (Exception e) {
        }

        // The same request code and intent match the alarm set in the constructor.
        this.alarmManager.cancel(PendingIntent.getBroadcast(context, 8, new Intent("app_lock_loop"), PendingIntent.FLAG_UPDATE_CURRENT));

        instance = null;
    }
}
