package applock.app.lock.photos.locker.privacy.protector.event;

/**
 * EventBus event: the lock-screen live wallpaper sound was switched on or off
 * (settings_live_voice_state).
 */
public class SoundStateChangedEvent {
}
