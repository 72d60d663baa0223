package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: the apps whose notifications are hidden changed; NotificationMonitor re-reads
 * them.
 */
public class LockedAppsChangedEvent {
}
