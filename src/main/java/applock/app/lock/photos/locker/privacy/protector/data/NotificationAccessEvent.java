package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: NotificationMonitor posts it when the system connects the notification listener.
 */
public class NotificationAccessEvent {
}
