/*
 * Watchdog service that registers a receiver for the action_check broadcast and has AlarmManager
 * send that broadcast repeatedly. Each time the broadcast arrives, the receiver checks whether
 * AppLockerRemoteService is running and starts it if not, as a foreground start on Android O and
 * later. onDestroy unregisters the receiver and cancels the alarm. The returned binder keeps the
 * generated stub's default handling.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;

import com.aidl.daemon.IDaemonService;

public class DaService extends Service {
    public static final String className = DaService.class.getName();

    /**
     * Both are set in onCreate and reused in onDestroy to cancel the same alarm.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent alarmIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the alarm is set, so the first broadcast already has a
        // listener.
        IntentFilter intentFilter = new IntentFilter("action_check");
        registerReceiver(checkReceiver, intentFilter);
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent checkIntent = new Intent("action_check");
        // Request code 1 with the same intent yields the same PendingIntent each time, so the
        // cancel in onDestroy matches it.
        alarmIntent = PendingIntent.getBroadcast(this, 1, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first check fires 10 seconds from now, then every 5 minutes of wall-clock time. RTC
        // does not wake the device, and from API 19 the repeat is inexact.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10000, 300000, alarmIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both cleanup steps ignore failures, such as unregistering a receiver that is not
        // registered.
        try {
            unregisterReceiver(checkReceiver);
        } catch (Exception e) {
        }

        try {
            alarmManager.cancel(alarmIntent);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits action_check.
            boolean isAction = "action_check".equals(intent.getAction());
            try {
                // Exceptions from the running check or the start are swallowed, so the receiver
                // does not crash.
                if (isAction && !PermissionHelper.isServiceRunning(context, AppLockerRemoteService.className)) {
                    Intent serviceIntent = new Intent(context, AppLockerRemoteService.class);
                    // On O and later a foreground start is used, which obliges the started service
                    // to call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Both overrides only call the base implementation, leaving the stub's behaviour unchanged.
     */
    private final IDaemonService.Stub binder = new IDaemonService.Stub() {

        @Override
        public IBinder asBinder() {
            return super.asBinder();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

}
