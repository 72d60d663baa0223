package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its members, so at
 * SDK 35 WallpaperManager can't load without it. Never used.
 */
public final class WallpaperDescription {
}
