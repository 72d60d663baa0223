/*
 * Plays a looping video as the live wallpaper. The receiver stores the broadcast path and then
 * restarts every engine in the static engines list; each VideoEngine adds itself in onCreate and
 * removes itself in onDestroy. An engine's player lives between surface creation and surface
 * destruction. startPlayer needs a surface and no current player, reads the stored path, and
 * starts playback only while the engine is visible. Visibility changes pause or resume the player,
 * and each resume reapplies the sound setting.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;

/**
 * Live wallpaper of the home screen: each engine loops the chosen video on its surface, with
 * sound only while the home-video sound setting is on (WallpaperUtils.isHomeLiveVoiceEnabled).
 * The video path comes from WallpaperPerviewActivity through VideoWallpaperBroadcastReceiver
 * (action "app_lock_video_change_path", extra "path"); the receiver keeps it in the local state
 * prefs under "video_wallpaper_path", because the broadcast may come before the service runs,
 * and makes the running engines switch to it.
 */
public class VideoWallpaperService extends WallpaperService {

    public static final String CLASS_NAME = VideoWallpaperService.class.getName();
    private static final String ACTION_CHANGE_PATH = "app_lock_video_change_path";
    /**
     * The receiver writes this key and the engines read it. The empty default means no video, and
     * startPlayer then does nothing.
     */
    private static final String KEY_VIDEO_PATH = "video_wallpaper_path";

    // Engines of the running service; engine callbacks and the receiver both run on the main thread.
    private static final List<VideoEngine> engines = new ArrayList<>();

    private static String getVideoPath(Context context) {
        return SharedPrefsHelper.getLocalStatePrefs(context).getString(KEY_VIDEO_PATH, "");
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    /** Takes the new video path; running engines restart on it. */
    public static class VideoWallpaperBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ACTION_CHANGE_PATH.equals(intent.getAction())) {
                return;
            }
            String path = intent.getStringExtra("path");
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The path is stored before the restarts because startPlayer reads it from prefs, not
            // from the intent.
            SharedPrefsHelper.getLocalStatePrefs(context).edit().putString(KEY_VIDEO_PATH, path).commit();
            for (VideoEngine engine : new ArrayList<>(engines)) {
                // An engine without a surface only releases its player here; it starts again on
                // its next onSurfaceCreated.
                engine.restartPlayer();
            }
        }
    }

    private class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;
        private SurfaceHolder surfaceHolder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            engines.add(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The holder is kept so that startPlayer, which is also called from visibility changes
            // and the receiver, can attach to this surface.
            surfaceHolder = holder;
            startPlayer();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player is released before super so it stops drawing before the surface goes
            // away.
            releasePlayer();
            surfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // The player is null when the surface came before a usable file or preparation failed.
            // Becoming visible retries, for example after the video has finished downloading.
            if (mediaPlayer == null) {
                if (visible) {
                    startPlayer();
                }
                return;
            }
            try {
                if (visible) {
                    // The sound setting is read again on every show, so a changed setting applies
                    // without a restart.
                    applyVolume();
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
            }
        }

        @Override
        public void onDestroy() {
            engines.remove(this);
            releasePlayer();
            super.onDestroy();
        }

        void restartPlayer() {
            releasePlayer();
            startPlayer();
        }

        private void startPlayer() {
            // This check keeps two players off one surface when the surface callback and the
            // visibility callback both call startPlayer.
            if (surfaceHolder == null || mediaPlayer != null) {
                return;
            }
            String path = getVideoPath(VideoWallpaperService.this);
            // A missing or deleted file leaves the engine without a player, and it draws nothing.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                return;
            }
            MediaPlayer player = new MediaPlayer();
            try {
                player.setSurface(surfaceHolder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                // prepare blocks until the local file is ready. mediaPlayer is set only after it
                // succeeds, so any failure leaves the field null and the next visible event
                // retries.
                player.prepare();
                mediaPlayer = player;
                applyVolume();
                // An engine that is created hidden prepares its player but waits for
                // onVisibilityChanged(true) to start it.
                if (isVisible()) {
                    player.start();
                }
            } catch (Exception e) {
                player.release();
                mediaPlayer = null;
            }
        }

        private void applyVolume() {
            // Sound off mutes the player to volume 0 instead of stopping it, so the video keeps
            // playing.
            float volume = WallpaperUtils.isHomeLiveVoiceEnabled(VideoWallpaperService.this) ? 1.0f : 0.0f;
            mediaPlayer.setVolume(volume, volume);
        }

        private void releasePlayer() {
            if (mediaPlayer == null) {
                return;
            }
            try {
                // stop throws IllegalStateException in states it does not accept; release still
                // runs after that.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
