/*
 * Hides the notifications of protected apps while hiding is switched on. loadSettings caches the
 * switch and the package list, and onNotificationPosted checks each new notification against that
 * cache. cancelActiveNotifications sweeps the notifications already shown, both once the listener
 * connects and after either settings event reloads the cache. The connected flag gates that sweep
 * because getActiveNotifications needs a bound listener. The settings are loaded in onCreate,
 * before binding, so the first sweep already has them.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import applock.app.lock.photos.locker.privacy.protector.data.LockedAppsChangedEvent;
import applock.app.lock.photos.locker.privacy.protector.data.NotificationAccessEvent;
import applock.app.lock.photos.locker.privacy.protector.data.NotificationSwitchEvent;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import de.greenrobot.event.EventBus;

/**
 * Message protection: while "hide_notification_switch" is on (local state prefs), every
 * notification posted by a package of "locker_setting_locked_apps" (AppUtils.getLockedApps) is
 * cancelled. Posts NotificationAccessEvent when the system connects the listener, and then
 * cancels the protected packages' notifications already shown. The settings are read again on
 * NotificationSwitchEvent and LockedAppsChangedEvent (MessageProtectionActivity and its adapter
 * post them after writing the prefs).
 */
public class NotificationMonitor extends NotificationListenerService {

    private boolean hideEnabled = false;
    private List<String> lockedApps = new ArrayList<>();
    private boolean connected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        loadSettings();
        // The check keeps this subscriber from being registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadSettings() {
        hideEnabled = SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("hide_notification_switch", false);
        lockedApps = AppUtils.getLockedApps(this);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
        // The event is posted before the sweep, so subscribers hear that access was granted even
        // when nothing needs cancelling.
        EventBus.getDefault().post(new NotificationAccessEvent());
        cancelActiveNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // New notifications are checked only against the cached fields, so a prefs change takes
        // effect only after one of the two events reloads them.
        if (isProtected(sbn)) {
            cancel(sbn);
        }
    }

    /**
     * Both handlers reload and then sweep, so turning hiding on also clears notifications already
     * shown. Turning it off only stops future cancels; notifications already cancelled do not
     * return.
     */
    public void onEventMainThread(NotificationSwitchEvent event) {
        loadSettings();
        cancelActiveNotifications();
    }

    public void onEventMainThread(LockedAppsChangedEvent event) {
        loadSettings();
        cancelActiveNotifications();
    }

    private boolean isProtected(StatusBarNotification sbn) {
        // The package name must match an entry of lockedApps exactly.
        return hideEnabled && sbn != null && lockedApps.contains(sbn.getPackageName());
    }

    private void cancelActiveNotifications() {
        if (!connected || !hideEnabled) {
            return;
        }
        try {
            StatusBarNotification[] active = getActiveNotifications();
            if (active == null) {
                return;
            }
            for (StatusBarNotification sbn : active) {
                if (isProtected(sbn)) {
                    cancel(sbn);
                }
            }
        } catch (Exception e) {
            // Not bound (anymore): nothing to cancel.
        }
    }

    private void cancel(StatusBarNotification sbn) {
        try {
            // Key-based cancelling exists from API 21; older releases identify a notification by
            // its package, tag and id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(sbn.getKey());
            } else {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }
        } catch (Exception e) {
        }
    }
}
