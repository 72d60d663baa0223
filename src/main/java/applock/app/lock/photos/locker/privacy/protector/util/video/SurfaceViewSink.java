package applock.app.lock.photos.locker.privacy.protector.util.video;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Video output of a LiveWallpaperPlayer: a SurfaceView. It follows the view's surface and hands
 * its holder to the attached MediaPlayer as soon as the surface exists (at once when it already
 * does), and takes it back when the surface goes away.
 */
public class SurfaceViewSink implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private boolean surfaceReady;

    public SurfaceViewSink(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        try {
            surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        } catch (Exception e) {
            surfaceReady = false;
        }
    }

    /** Sets the player that draws on this surface (null detaches the current one). */
    void attach(MediaPlayer player) {
        mediaPlayer = player;
        if (player != null && surfaceReady) {
            setDisplay(player, surfaceView.getHolder());
        }
    }

    private static void setDisplay(MediaPlayer player, SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (Exception e) {
            // A released player or a dead surface: nothing to draw on.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            setDisplay(mediaPlayer, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            setDisplay(mediaPlayer, null);
        }
    }
}
