// Stand-in for Magic Surface View's com.gplibs.magicsurfaceview.MagicSurfaceView: the GL view that
// renders surfaces moved by updaters. The stand-in draws nothing: render(...) runs each surface's
// updater through its frames (stepped on a 16 ms clock without waiting, since nothing is drawn);
// the updaters' listeners get onStart, then onStop posted to the main looper.
package com.gplibs.magicsurfaceview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MagicSurfaceView extends SurfaceView {

    private static final long FRAME_MS = 16;
    private static final long MAX_DURATION_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public MagicSurfaceView(Context context) {
        super(context);
    }

    public MagicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs the given surfaces (MagicSurface, MagicMultiSurface) with their updaters. */
    public void render(Object... components) {
        final List<MagicSceneComponent> scene = new ArrayList<MagicSceneComponent>();
        for (Object component : components) {
            if (component instanceof MagicSceneComponent) {
                scene.add((MagicSceneComponent) component);
            }
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                for (MagicSceneComponent component : scene) {
                    component.begin();
                    if (component.getUpdater() != null) {
                        component.getUpdater().notifyStart();
                    }
                }
                List<MagicSceneComponent> running = new ArrayList<MagicSceneComponent>(scene);
                for (long elapsed = 0; !running.isEmpty() && elapsed <= MAX_DURATION_MS; elapsed += FRAME_MS) {
                    for (int i = running.size() - 1; i >= 0; i--) {
                        if (!running.get(i).update(elapsed)) {
                            running.remove(i);
                        }
                    }
                }
                for (MagicSceneComponent component : scene) {
                    component.end();
                }
                schedule(new Runnable() {
                    @Override
                    public void run() {
                        for (MagicSceneComponent component : scene) {
                            if (component.getUpdater() != null) {
                                component.getUpdater().notifyStop();
                            }
                        }
                    }
                });
            }
        });
    }

    /** Drops what render(...) has not run yet. */
    public void release() {
        for (Runnable runnable : pending) {
            handler.removeCallbacks(runnable);
        }
        pending.clear();
    }

    private void schedule(final Runnable action) {
        Runnable tracked = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                action.run();
            }
        };
        pending.add(tracked);
        handler.post(tracked);
    }
}
