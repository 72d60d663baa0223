package applock.app.lock.photos.locker.privacy.protector.util.effect;

import com.gplibs.magicsurfaceview.MagicMultiSurface;
import com.gplibs.magicsurfaceview.MagicMultiSurfaceUpdater;

/**
 * Unlock effect on a MagicMultiSurface cut into strips: each tile swells once and then shrinks
 * away while fading, one after another. Mode 1 runs from the top down, mode 3 from the middle out
 * to both edges, mode 2 from the edges in to the middle, any other mode from the bottom up. With
 * hide false it plays the other way round and the tiles grow into place.
 */
public class PulseEffect extends MagicMultiSurfaceUpdater {

    private static final long DURATION = 800;
    // Share of the duration over which the wave crosses the surface; each tile pulses over the rest.
    private static final float SPREAD = 0.5f;
    private static final float SWELL = 0.2f;

    private final boolean hide;
    private final int mode;

    public PulseEffect(boolean hide, int mode) {
        this.hide = hide;
        this.mode = mode;
    }

    @Override
    protected boolean onUpdate(MagicMultiSurface surface, long elapsed) {
        float t = clamp01(elapsed / (float) DURATION);
        for (int row = 0; row < surface.getRows(); row++) {
            for (int col = 0; col < surface.getCols(); col++) {
                MagicMultiSurface.Tile tile = surface.getTile(row, col);
                float p = clamp01((t - order(tile) * SPREAD) / (1f - SPREAD));
                float gone = hide ? p : 1f - p;
                float swell = (float) Math.sin(p * Math.PI) * SWELL;
                tile.setScale(Math.max(0f, 1f - gone + swell));
                tile.setAlpha(1f - gone);
            }
        }
        return t < 1f;
    }

    /** When the tile's turn comes, 0 (first) to 1 (last). */
    private float order(MagicMultiSurface.Tile tile) {
        float y = tile.getCenterY();
        float fromMiddle = Math.abs(y - 0.5f) * 2f;
        switch (mode) {
            case 1:
                return y;
            case 2:
                return 1f - fromMiddle;
            case 3:
                return fromMiddle;
            default:
                return 1f - y;
        }
    }
}
