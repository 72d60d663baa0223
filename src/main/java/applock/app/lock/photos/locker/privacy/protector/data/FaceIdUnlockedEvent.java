package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: AppLockerRemoteService posts it when the face-ID companion reports a face;
 * LockScreenManager and LockActivity subscribe it.
 */
public class FaceIdUnlockedEvent {
}
