/*
 * Starts and cancels fingerprint authentication through the platform FingerprintManager, and the
 * two calls share one CancellationSignal. cancelAuthentication cancels the signal and drops it,
 * and a canceled signal cannot be reused, so the next startAuthentication creates a fresh one.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintAuthenticator {
    public CancellationSignal cancellationSignal = new CancellationSignal();
    private FingerprintManager fingerprintManager;

    public FingerprintAuthenticator(Context context) {
        this.fingerprintManager = (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void cancelAuthentication() {
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

    public void startAuthentication(Context context, FingerprintManager.AuthenticationCallback authenticationCallback) {
        if (this.cancellationSignal == null) {
            this.cancellationSignal = new CancellationSignal();
        }
        if (this.fingerprintManager == null) {
            // Fetched again here in case the constructor got null.
            this.fingerprintManager = (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
        }
        try {
            if (this.fingerprintManager != null) {
                // Passes no crypto object, flags 0 and no handler. Any Throwable is swallowed, and
                // then the callback is never called.
                this.fingerprintManager.authenticate(null, this.cancellationSignal, 0, authenticationCallback, null);
            }
        } catch (Throwable t) {
        }
    }
}
