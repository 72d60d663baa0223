// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicUpdater: base of the updaters
// that move a surface model frame by frame; keeps the listeners told of start and stop.
package com.gplibs.magicsurfaceview;

import java.util.ArrayList;
import java.util.List;

public abstract class MagicUpdater {

    private final List<MagicUpdaterListener> listeners = new ArrayList<MagicUpdaterListener>();

    public void addListener(MagicUpdaterListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void notifyStart() {
        for (MagicUpdaterListener listener : new ArrayList<MagicUpdaterListener>(listeners)) {
            listener.onStart();
        }
    }

    void notifyStop() {
        for (MagicUpdaterListener listener : new ArrayList<MagicUpdaterListener>(listeners)) {
            listener.onStop();
        }
    }

    /** Clamps value to [0, 1]; the updaters use it for the progress of each part. */
    protected static float clamp01(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
