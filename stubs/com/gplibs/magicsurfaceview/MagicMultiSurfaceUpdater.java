// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicMultiSurfaceUpdater: an updater
// that moves the tiles of a MagicMultiSurface.
package com.gplibs.magicsurfaceview;

public abstract class MagicMultiSurfaceUpdater extends MagicUpdater {

    /** Called once, with every tile at rest, before the first frame. */
    protected void onBegin(MagicMultiSurface surface) {
    }

    /**
     * Sets the tiles of surface for the frame elapsed ms after the start.
     * Returns true while the effect goes on, false once it is over.
     */
    protected abstract boolean onUpdate(MagicMultiSurface surface, long elapsed);

    /** Called once after the last frame. */
    protected void onEnd(MagicMultiSurface surface) {
    }
}
