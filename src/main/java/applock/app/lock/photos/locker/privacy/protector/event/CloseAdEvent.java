package applock.app.lock.photos.locker.privacy.protector.event;

/**
 * EventBus event: the user left the app through an interstitial ad; the native ad screen closes
 * on it.
 */
public class CloseAdEvent {
}
