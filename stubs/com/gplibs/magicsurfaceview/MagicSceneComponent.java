// Stand-in helper for Magic Surface View (not a class of the library): what MagicSurfaceView.render
// runs, one surface model with its updater.
package com.gplibs.magicsurfaceview;

abstract class MagicSceneComponent {

    /** The updater that moves this model, or null. */
    abstract MagicUpdater getUpdater();

    /** Puts the model at rest and lets the updater prepare. */
    abstract void begin();

    /** Updates the model for the frame elapsed ms after the start; false once the effect is over. */
    abstract boolean update(long elapsed);

    abstract void end();
}
