// Stand-in for com.process.guard.ProcessGuard, a watcher SDK that runs its own side process: there is
// no such process here, and installing it does nothing.
package com.process.guard;

import android.app.Application;
import android.content.Context;

public final class ProcessGuard {

    private ProcessGuard() {
    }

    public static boolean isInGuardProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
