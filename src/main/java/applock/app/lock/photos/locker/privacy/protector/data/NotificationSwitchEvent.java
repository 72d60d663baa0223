package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: the hide-notifications switch was turned on or off; NotificationMonitor
 * re-reads it.
 */
public class NotificationSwitchEvent {
}
