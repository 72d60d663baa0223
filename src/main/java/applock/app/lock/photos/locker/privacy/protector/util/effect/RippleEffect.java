package applock.app.lock.photos.locker.privacy.protector.util.effect;

import com.gplibs.magicsurfaceview.MagicMultiSurface;
import com.gplibs.magicsurfaceview.MagicMultiSurfaceUpdater;

/**
 * Unlock effect on a MagicMultiSurface cut into tiles: a ripple spreads from one corner (mode 0
 * top-left, 1 top-right, 2 bottom-left, 3 bottom-right); as it passes, each tile dips away from
 * the viewer, turns over and fades. With hide false it plays the other way round and the tiles
 * turn into place.
 */
public class RippleEffect extends MagicMultiSurfaceUpdater {

    private static final long DURATION = 900;
    // Share of the duration over which the ripple crosses to the far corner; each tile turns over
    // the rest.
    private static final float SPREAD = 0.6f;
    private static final float DEPTH = 0.3f;

    private final boolean hide;
    private final int mode;

    public RippleEffect(boolean hide, int mode) {
        this.hide = hide;
        this.mode = mode;
    }

    @Override
    protected boolean onUpdate(MagicMultiSurface surface, long elapsed) {
        float t = clamp01(elapsed / (float) DURATION);
        float originX = (mode == 1 || mode == 3) ? 1f : 0f;
        float originY = (mode == 2 || mode == 3) ? 1f : 0f;
        float farthest = (float) Math.sqrt(2);
        for (int row = 0; row < surface.getRows(); row++) {
            for (int col = 0; col < surface.getCols(); col++) {
                MagicMultiSurface.Tile tile = surface.getTile(row, col);
                float dx = tile.getCenterX() - originX;
                float dy = tile.getCenterY() - originY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy) / farthest;
                float p = clamp01((t - distance * SPREAD) / (1f - SPREAD));
                float turned = hide ? p : 1f - p;
                tile.setOffset(0f, 0f, -(float) Math.sin(p * Math.PI) * DEPTH);
                tile.setRotation(turned * 180f);
                tile.setAlpha(1f - turned);
            }
        }
        return t < 1f;
    }
}
