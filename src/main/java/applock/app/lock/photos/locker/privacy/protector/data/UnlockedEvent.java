package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: LockScreenManager posts it after the lock cover was dismissed by an unlock.
 */
public class UnlockedEvent {
}
