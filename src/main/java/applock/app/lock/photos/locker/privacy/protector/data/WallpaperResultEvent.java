package applock.app.lock.photos.locker.privacy.protector.data;

/**
 * EventBus event: WallpaperResultActivity posts it after a wallpaper was set; the home screen may
 * then ask for a rating.
 */
public class WallpaperResultEvent {
}
