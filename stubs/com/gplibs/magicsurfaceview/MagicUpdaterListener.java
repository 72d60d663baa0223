// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicUpdaterListener: told when an
// effect starts and when it has finished.
package com.gplibs.magicsurfaceview;

public interface MagicUpdaterListener {

    void onStart();

    void onStop();
}
