/*
 * Checks that NotificationMonitor cancels notifications of locked apps only while the hide switch
 * in the local-state prefs is on. On connect it clears an already shown notification of a locked
 * app and posts a NotificationAccessEvent, which AccessRecorder counts. Posted notifications are
 * fed to onNotificationPosted by hand. After the switch is turned off in prefs and a
 * NotificationSwitchEvent is posted, new ones from the locked app stay.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.app.Application;
import android.app.Notification;
import android.service.notification.StatusBarNotification;

import applock.app.lock.photos.locker.privacy.protector.data.NotificationAccessEvent;
import applock.app.lock.photos.locker.privacy.protector.data.NotificationSwitchEvent;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {
    /**
     * EventBus calls the public onEvent method whose parameter type matches the posted event, so
     * count is the number of access events seen while registered.
     */
    public static class AccessRecorder {
        public int count;

        public void onEvent(NotificationAccessEvent event) {
            count++;
        }
    }

    @Test
    public void protectedAppsNotificationsAreCancelledOnlyWhileTheSwitchIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns hiding on and stores the locked apps as a JSON array holding only the chat
        // package; commit writes the prefs before the service is created.
        SharedPrefsHelper.getLocalStatePrefs(app).edit().putBoolean("hide_notification_switch", true)
                .putString("locker_setting_locked_apps", "[\"com.example.chat\"]").commit();
        AccessRecorder recorder = new AccessRecorder();
        EventBus.getDefault().register(recorder);
        ServiceController<NotificationMonitor> controller = Robolectric.buildService(NotificationMonitor.class).create();
        NotificationMonitor monitor = controller.get();
        ShadowNotificationListenerService shadow = shadowOf(monitor);
        // The channel id only satisfies the builder; the monitor is checked by package name alone.
        Notification n = new Notification.Builder(app, "c").build();

        // one already shown before access is given goes on connect; the access event is posted
        shadow.addActiveNotification("com.example.chat", 1, n);
        monitor.onListenerConnected();
        assertEquals(1, recorder.count);
        assertEquals(0, monitor.getActiveNotifications().length);

        shadow.addActiveNotification("com.example.chat", 2, n);
        shadow.addActiveNotification("com.example.mail", 3, n);
        // The shadow does not call onNotificationPosted itself, so each active notification is
        // passed in as the system would pass it on posting.
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            monitor.onNotificationPosted(sbn);
        }
        // Of the chat and mail notifications, only mail remains, because chat is in the locked
        // list.
        assertEquals(1, monitor.getActiveNotifications().length);
        assertEquals("com.example.mail", monitor.getActiveNotifications()[0].getPackageName());

        // switched off on the screen: it writes the prefs and posts the event the monitor re-reads on
        SharedPrefsHelper.getLocalStatePrefs(app).edit().putBoolean("hide_notification_switch", false).commit();
        EventBus.getDefault().post(new NotificationSwitchEvent());
        shadow.addActiveNotification("com.example.chat", 4, n);
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            monitor.onNotificationPosted(sbn);
        }
        // Mail and the new chat notification both stay once the monitor has re-read the switch as
        // off.
        assertEquals(2, monitor.getActiveNotifications().length);
        controller.destroy();
        // Unregistering keeps this recorder off the shared default bus for later tests.
        EventBus.getDefault().unregister(recorder);
    }
}
