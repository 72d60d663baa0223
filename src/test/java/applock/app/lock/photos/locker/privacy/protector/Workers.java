package applock.app.lock.photos.locker.privacy.protector;

import java.util.HashSet;
import java.util.Set;

/** The app starts its workers as plain `new Thread(...)` ("Thread-n"); tests wait for the ones they caused. */
public final class Workers {
    private Workers() {
    }

    public static Set<Thread> snapshot() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Waits for the workers started since the snapshot (one already ended is not seen, nor needed). */
    public static void joinNew(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(30000);
            }
        }
    }
}
