package applock.app.lock.photos.locker.privacy.protector.util.video;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Looping video player for the live wallpapers (lock screen and preview), drawing on a
 * SurfaceViewSink. Use: setSurface, setDataSource, enableSound/disableSound, prepare, start;
 * pause and start again; stop() stops and releases the MediaPlayer, after which setDataSource
 * starts over with a new one. The sound choice holds across data sources.
 */
public class LiveWallpaperPlayer {

    private MediaPlayer mediaPlayer;
    private SurfaceViewSink sink;
    private boolean prepared = false;
    private boolean soundEnabled = true;

    public void setSurface(SurfaceViewSink sink) {
        if (this.sink != null && this.sink != sink) {
            this.sink.attach(null);
        }
        this.sink = sink;
        if (sink != null && mediaPlayer != null) {
            sink.attach(mediaPlayer);
        }
    }

    public void setDataSource(String path) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (sink != null) {
                sink.attach(mediaPlayer);
            }
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        mediaPlayer.setDataSource(path);
        mediaPlayer.setLooping(true);
        applyVolume();
    }

    public void prepare() throws IOException {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.prepare();
        prepared = true;
        mediaPlayer.setLooping(true);
        applyVolume();
    }

    /** Starts or resumes playback; does nothing before prepare(). */
    public void start() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops and releases the MediaPlayer. */
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        if (sink != null) {
            sink.attach(null);
        }
        try {
            if (prepared) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void enableSound() {
        soundEnabled = true;
        applyVolume();
    }

    public void disableSound() {
        soundEnabled = false;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer == null) {
            return;
        }
        float volume = soundEnabled ? 1.0f : 0.0f;
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
        }
    }
}
