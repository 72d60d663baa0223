/*
 * Decides whether fingerprint unlock can be used: hardware must be present and fingerprints
 * enrolled. isFingerprintUsable also needs a secure keyguard or a PermissionHelper ROM type of 1.
 * The FingerprintManager is fetched only on Android M or later, and each check tests it for null,
 * so older devices and a released checker answer false.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;

public class FingerprintChecker {
    private FingerprintManager fingerprintManager;

    public FingerprintChecker(Context context) {
        if (isMarshmallowOrAbove()) {
            this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            return keyguardManager.isKeyguardSecure();
        }
        return false;
    }

    public boolean isHardwareAvailable() {
        return isMarshmallowOrAbove() && this.fingerprintManager != null && this.fingerprintManager.isHardwareDetected();
    }

    public boolean isFingerprintUsable(Context context) {
        if (!isHardwareAvailable() || !hasEnrolledFingerprint()) {
            return false;
        }
        // Once hardware and enrollment pass, either condition is enough.
        if (!(isKeyguardSecure(context) || PermissionHelper.getRomType() == 1)) {
            return false;
        }
        return true;
    }

    public boolean hasEnrolledFingerprint() {
        return isMarshmallowOrAbove() && this.fingerprintManager != null && this.fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Same as isFingerprintUsable without the keyguard and ROM checks.
     */
    public boolean isFingerprintReady() {
        return isHardwareAvailable() && hasEnrolledFingerprint();
    }

    /**
     * After this, every instance check returns false; the static isKeyguardSecure is unaffected.
     */
    public void release() {
        if (this.fingerprintManager != null) {
            this.fingerprintManager = null;
        }
    }
}
