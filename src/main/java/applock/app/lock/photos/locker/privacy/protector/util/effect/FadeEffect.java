package applock.app.lock.photos.locker.privacy.protector.util.effect;

import com.gplibs.magicsurfaceview.MagicSurface;
import com.gplibs.magicsurfaceview.MagicSurfaceModelUpdater;

/**
 * Unlock effect on a MagicSurface grid: the cover fades out in a diagonal sweep from the top-left
 * corner to the bottom-right one, each vertex lifting towards the viewer while it fades. With
 * hide false it plays the other way round and the cover fades in.
 */
public class FadeEffect extends MagicSurfaceModelUpdater {

    private static final long DURATION = 600;
    // Share of the duration over which the sweep reaches the far corner; each vertex then fades
    // over the rest.
    private static final float SWEEP = 0.5f;
    private static final float LIFT = 0.1f;

    private final boolean hide;

    public FadeEffect(boolean hide) {
        this.hide = hide;
    }

    @Override
    protected boolean onUpdate(MagicSurface surface, long elapsed) {
        float t = clamp01(elapsed / (float) DURATION);
        for (int row = 0; row <= surface.getRows(); row++) {
            for (int col = 0; col <= surface.getCols(); col++) {
                float restX = surface.getRestX(col);
                float restY = surface.getRestY(row);
                float delay = (restX + restY) / 2f * SWEEP;
                float p = clamp01((t - delay) / (1f - SWEEP));
                float shown = hide ? 1f - p : p;
                surface.setAlpha(row, col, shown);
                surface.setPosition(row, col, restX, restY, (float) Math.sin(p * Math.PI) * LIFT);
            }
        }
        return t < 1f;
    }
}
