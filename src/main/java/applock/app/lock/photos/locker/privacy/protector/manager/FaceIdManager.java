/*
 * Helpers for the separate com.applock.faceid app: checking whether it is installed, opening its
 * splash screen for screen lock, and storing a plus-mode flag. The flag is an int under
 * locker_setting_plus_mode in local settings, 0 for on and 2 for off. It counts as on only while
 * the package is installed.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

public final class FaceIdManager {
    public static String faceIdPackage = "com.applock.faceid";

    public static boolean isFaceIdInstalled(Context context) {
        return PermissionHelper.isPackageInstalled(context, faceIdPackage);
    }

    public static boolean savePlusMode(Context context, boolean enabled) {
        int mode = 2;
        SharedPreferences localSettingPrefs = SharedPrefsHelper.getLocalSettingPrefs(context);
        String key = "locker_setting_plus_mode";
        if (enabled) {
            mode = 0;
        }
        // commit writes synchronously and returns whether the write succeeded.
        return localSettingPrefs.edit().putInt(key, mode).commit();
    }

    public static void launchFaceIdScreenLock(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(faceIdPackage, "com.applock.faceid.activity.SplashActivity"));
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "screen_lock");
        // startActivity throws when the target component is absent; isFaceIdInstalled can be
        // checked first.
        context.startActivity(intent);
    }

    public static boolean isFaceIdPlusModeEnabled(Context context) {
        boolean enabled = false;
        SharedPreferences localSettingPrefs = SharedPrefsHelper.getLocalSettingPrefs(context);
        // An unset key reads as 2, so plus mode is off until savePlusMode(true) stores 0.
        if (isFaceIdInstalled(context) && localSettingPrefs.getInt("locker_setting_plus_mode", 2) == 0) {
            enabled = true;
        }
        return enabled;
    }
}
