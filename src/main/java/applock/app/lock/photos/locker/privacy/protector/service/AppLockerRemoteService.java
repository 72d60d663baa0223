/*
 * Long-running service that tracks screen and call state for the lock logic and exposes a remote
 * binder. onCreate fetches the singleton managers, registers a high-priority receiver for
 * screen-off, screen-on, user-present and close-system-dialogs broadcasts, and starts listening
 * for call-state changes; onDestroy undoes each of these. Screen broadcasts update
 * AppLockManager's screen flags and show or finish the keep-live activity. Call states are
 * rebroadcast within the app. Every start command asks KeepLiveManager to keep the service in the
 * foreground, and the binder's face-id method saves the plus mode only when stored preferences
 * allow it.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.data.FaceIdUnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.manager.AppLockManager;
import applock.app.lock.photos.locker.privacy.protector.manager.AppLockScheduler;
import applock.app.lock.photos.locker.privacy.protector.manager.FaceIdManager;
import applock.app.lock.photos.locker.privacy.protector.manager.InstalledAppsManager;
import applock.app.lock.photos.locker.privacy.protector.manager.KeepLiveManager;
import applock.app.lock.photos.locker.privacy.protector.manager.StatReporter;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import com.aidl.remote.IRemoteService;

import de.greenrobot.event.EventBus;

public class AppLockerRemoteService extends Service {
    /**
     * Full class name that DaService and KeepLiveJobService pass on to check whether this service
     * is running.
     */
    public static final String className = AppLockerRemoteService.class.getName();
    /**
     * Extra key and reason value read from close-system-dialogs broadcasts to detect that the
     * recents screen opened.
     */
    private final String reasonExtraKey = "reason";
    private final String recentAppsReason = "recentapps";
    private final String homeKeyReason = "homekey";

    private StatReporter statReporter;
    /**
     * Null until onCreate assigns the singleton. The receiver checks for null before each use.
     */
    private AppLockManager lockStateManager = null;
    private KeepLiveManager keepLiveManager;
    private AppLockScheduler scheduler;

    /**
     * Registered in onCreate and unregistered in onDestroy; with no handler given, it runs on the
     * main thread.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that carry no action are ignored.
            if (!TextUtils.isEmpty(intent.getAction())) {
                // On screen off, the screen flags are flipped, the lock state is reset, and the
                // keep-live activity is shown.
                if (android.content.Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (lockStateManager != null) {
                        lockStateManager.setScreenOff(true);
                        lockStateManager.setScreenOn(false);
                        lockStateManager.reset();
                    }
                    if (keepLiveManager != null) {
                        keepLiveManager.launchKeepLiveActivity();
                    }
                } else if (android.content.Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Screen on (before unlock) clears the off flag and closes the keep-live
                    // activity.
                    if (lockStateManager != null) {
                        lockStateManager.setScreenOff(false);
                        lockStateManager.setScreenOn(true);
                        lockStateManager.onScreenOff();
                    }
                    if (keepLiveManager != null) {
                        keepLiveManager.finishKeepLiveActivity();
                    }
                } else if (android.content.Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // User present follows an unlock. It sets the same flags as screen on and also
                    // closes the keep-live activity.
                    if (lockStateManager != null) {
                        lockStateManager.setScreenOff(false);
                        lockStateManager.setScreenOn(true);
                        lockStateManager.onScreenOn();
                    }
                    if (keepLiveManager != null) {
                        keepLiveManager.finishKeepLiveActivity();
                    }
                } else if (android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // The reason extra may be absent, hence the null check before comparing it.
                    final String reason = intent.getStringExtra(reasonExtraKey);
                    if (reason != null) {
                        if (reason.equals(recentAppsReason)) {
                            if (lockStateManager != null) {
                                // When the recents screen opens while the last tracked package is
                                // some other app, the stored last class name is cleared.
                                final String pkg = context.getPackageName();
                                if (!pkg.equals(lockStateManager.getLastPackage())) {
                                    lockStateManager.setLastClassName("");
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Binder returned from onBind. Of its methods, setFaceIdPlusMode and postRemoteEvent are the
     * ones that act.
     */
    private final IRemoteService.Stub binder = new IRemoteService.Stub() {

        @Override
        public void reportCount(int cnt, String appId) {

        }

        @Override
        public void updateCount(int cnt, String appId) {

        }

        @Override
        public void sendCommand(String command) {

        }

        @Override
        public void executeCommand(String command) {

        }

        @Override
        public void setRegistered(boolean register) {

        }

        @Override
        public void setFaceIdPlusMode(boolean register) {
            // Enabling saves true only if face_id_remote_status is set in the local-state prefs.
            // That flag defaults to false when absent, so nothing is saved until it has been
            // written.
            if (register) {
                SharedPreferences sf = SharedPrefsHelper.getLocalStatePrefs(AppLockerRemoteService.this);
                boolean faceIdRemoteEnabled = sf.getBoolean("face_id_remote_status", false);

                if (faceIdRemoteEnabled) {
                    FaceIdManager.savePlusMode(AppLockerRemoteService.this, register);
                }
            } else {
                // Disabling saves false only when locker_setting_plus_mode is 0. When the key is
                // missing, the default of 2 leaves the saved mode unchanged.
                SharedPreferences sp = SharedPrefsHelper.getLocalSettingPrefs(AppLockerRemoteService.this);
                int mode = sp.getInt("locker_setting_plus_mode", 2);
                if (mode == 0)
                    FaceIdManager.savePlusMode(AppLockerRemoteService.this, register);
            }
        }

        @Override
        public void postRemoteEvent() {
            // Posts to EventBus's default bus. For cross-process calls this runs on a binder
            // thread, not the main thread.
            EventBus.getDefault().post(new FaceIdUnlockedEvent());
        }

        @Override
        public void setState(int state) {

        }

    };


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Managers are fetched before the receiver is registered, so the screen handlers find them
        // set. The package receiver registered here is unregistered in onDestroy.
        statReporter = StatReporter.getInstance(this);
        lockStateManager = AppLockManager.getInstance(this);
        keepLiveManager = KeepLiveManager.getInstance(this);
        scheduler = AppLockScheduler.getInstance(this);
        InstalledAppsManager.getInstance(this).registerPackageReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Maximum priority asks to be placed first among receivers when these actions are
        // delivered in order.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, intentFilter);

        // getSystemService can return null, so call-state listening is skipped in that case.
        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (localTelephonyManager != null) {
            localTelephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start. DaService and KeepLiveJobService start this service with
        // startForegroundService on O and later, which requires the service to enter the
        // foreground soon after, so this call must run on each start.
        if (keepLiveManager != null) {
            keepLiveManager.startForegroundKeepAlive();
        }
        // Returns the base Service result, so the system's default restart mode applies.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Each teardown step is null-checked or wrapped, so a missing manager or one failure does
        // not stop the remaining steps.
        super.onDestroy();
        if (scheduler != null) {
            scheduler.stop();
        }

        if (lockStateManager != null) {
            lockStateManager.release();
        }
        if (keepLiveManager != null) {
            keepLiveManager.destroy();
        }

        // Only this field is cleared.
        if (statReporter != null) {
            statReporter = null;
        }

        // Failures while unregistering are swallowed. For example, unregisterReceiver throws
        // IllegalArgumentException when the receiver is not registered.
        try {
            InstalledAppsManager.getInstance(this).unregisterPackageReceiver();
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }

        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (localTelephonyManager != null) {
            // LISTEN_NONE stops callbacks for the same listener registered in onCreate.
            localTelephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Delegates to KeepLiveManager.bindDaService. It does nothing while the manager is unset.
     */
    public void refreshKeepLive() {
        if (keepLiveManager != null) {
            keepLiveManager.bindDaService();
        }
    }

    /**
     * Returns null after onDestroy has cleared the field.
     */
    public StatReporter getStatReporter() {
        return statReporter;
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when onCreate
     * registers it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Off-hook and ringing are each rebroadcast as a local intent inside the app.
                // Other states, such as idle, send nothing.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Intent outCallIntent = new Intent("app_lock_out_call");
                    LocalBroadcastManager.getInstance(AppLockerRemoteService.this).sendBroadcast(outCallIntent);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Intent comingCallIntent = new Intent("app_lock_coming_call");
                    LocalBroadcastManager.getInstance(AppLockerRemoteService.this).sendBroadcast(comingCallIntent);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
