// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicSurfaceModelUpdater: an updater
// that moves the vertices of one MagicSurface's grid.
package com.gplibs.magicsurfaceview;

public abstract class MagicSurfaceModelUpdater extends MagicUpdater {

    /** Called once, with the model at rest, before the first frame. */
    protected void onBegin(MagicSurface surface) {
    }

    /**
     * Sets the vertices of surface for the frame elapsed ms after the start.
     * Returns true while the effect goes on, false once it is over.
     */
    protected abstract boolean onUpdate(MagicSurface surface, long elapsed);

    /** Called once after the last frame. */
    protected void onEnd(MagicSurface surface) {
    }
}
