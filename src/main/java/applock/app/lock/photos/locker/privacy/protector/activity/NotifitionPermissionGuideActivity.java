package applock.app.lock.photos.locker.privacy.protector.activity;

import applock.app.lock.photos.locker.privacy.protector.R;

/**
 * Hint screen shown over the system notification-access settings page, started by
 * MessageProtectionActivity (PendingIntent, request code 7) 500 ms after it opens that page: the
 * usage-access hint screen with the notification-access tip. AppLockManager never locks this screen.
 */
public class NotifitionPermissionGuideActivity extends UsagePermissionGuideActivity {
    public NotifitionPermissionGuideActivity() {
        tipRes = R.string.notification_permission_guide_tip;
    }
}
