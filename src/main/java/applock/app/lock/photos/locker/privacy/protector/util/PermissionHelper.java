/*
 * Groups vendor detection, channel lookup, first-launch tracking, and the checks and settings
 * screens for overlay and notification-listener access. Vendor branching runs through getRomType
 * and DeviceCheckUtils: requestOverlayPermission and checkOverlayPermissionLegacy pick a vendor
 * screen or check, and otherwise fall back to AppLockApplication.openAppSettings. The local state
 * prefs hold the channel keys and the first-launch timestamp, which recordFirstLaunchDate writes
 * and isFirstLaunch reads. ensureNotificationMonitorRunning checks whether NotificationMonitor
 * runs in this process and, if it does not, calls toggleNotificationMonitor to disable and then
 * re-enable its component.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.service.NotificationMonitor;

import java.util.List;

public final class PermissionHelper {
    // Rom types
    public static final int ROM_OTHER = 0;
    public static final int ROM_SAMSUNG_WHITE_LIST = 1;
    public static final int ROM_ZTE = 2;
    public static final int ROM_HUAWEI = 3;
    public static final int ROM_ASUS = 4;
    public static final int ROM_XIAOMI = 5;

    // Get the type of rom
    public static int getRomType() {
        final String manufacturer = Build.MANUFACTURER;
        final int sdk_int = Build.VERSION.SDK_INT;
        final String model = Build.MODEL;


        // Tests run in a fixed order and the first match wins, so a device that fits two tests
        // gets the earlier code. This first test also needs API 9 or higher and a model without
        // google or nexus in it; a null model passes the model check. Any other device falls
        // through to the later tests.
        if (manufacturer != null && manufacturer.trim().toLowerCase().contains("samsung")) {
            if (sdk_int >= Build.VERSION_CODES.GINGERBREAD && (model == null || !model.trim().toLowerCase().contains("google") && !model.trim().toLowerCase().contains("nexus"))) {
                return ROM_SAMSUNG_WHITE_LIST;
            }
        }

        // Unlike the other tests, this one matches on either the manufacturer or the model.
        if ((manufacturer != null && manufacturer.toLowerCase().contains("zte")) || (model != null && model.toLowerCase().contains("zte"))) {
            return ROM_ZTE;
        }

        if (manufacturer != null && manufacturer.toLowerCase().contains("huawei")) {
            // A null model fails this test, so the device falls through to the later checks.
            if (model != null && !model.toLowerCase().contains("nexus")) {
                return ROM_HUAWEI;
            }
        }

        if (manufacturer != null && manufacturer.toLowerCase().contains("asus")) {
            if (model != null && model.toLowerCase().contains("asus")) {
                return ROM_ASUS;
            }
        }

        // Checked last, so a device that matched any Build-field test above never gets ROM_XIAOMI.
        if (DeviceCheckUtils.isMiuiRom()) {
            return ROM_XIAOMI;
        }

        return ROM_OTHER;
    }

    // Get the first install time
    public static long getFirstInstallTime(Context context, String packageName, PackageManager pkgMgr) {
        // Stays 0 when the package is not found; the context argument is not read.
        long firstInstallTime = 0;
        PackageInfo pi = null;
        try {
            pi = pkgMgr.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            firstInstallTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    // channel from AndroidManifest and local state file
    public static String getChannel(Context context) {
        SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(context);
        // Lookup order is the channel key, then the from key, then the channel entry in the
        // manifest meta-data, then the literal empty. Each step runs only while the result is null
        // or empty, so an empty stored string also falls through.
        String channel = state.getString("channel", null);
        if (TextUtils.isEmpty(channel)) {
            channel = state.getString("from", null);
        }
        if (TextUtils.isEmpty(channel)) {
            // Any exception, including one from absent meta-data, is printed and swallowed, which
            // leaves the channel empty for the final fallback.
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "empty";
        }
        return channel;
    }

    // open the settings in the system
    public static void openHuaweiSettings(Context context, double sdkVersion) {
        ComponentName componentName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Values above 19 target the first component and exactly 19 targets the second. Below 19
        // no component is set and nothing starts.
        if (sdkVersion > 19) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else if (sdkVersion == 19) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        if (componentName != null) {
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // whether the package is installed
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A null context skips the lookup and yields false; a missing package prints a stack
            // trace and also yields false.
            if (context != null) {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    // whether the app may draw over other apps
    public static boolean hasOverlayPermission(Context context) {
        boolean overlay = false;
        // canDrawOverlays exists only from API 23, so older devices use the vendor-specific legacy
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            overlay = checkOverlayPermissionLegacy(context);
        } else {
            overlay = Settings.canDrawOverlays(context);
        }
        return overlay;
    }

    // whether the service is running
    public static boolean isServiceRunning(Context context, String serviceName) {
        try {
            ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 40 running services are examined, and they are matched by class name
            // alone. Any exception yields false.
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(40);
            if (runningService.size() > 0) {
                for (int i = 0; i < runningService.size(); i++) {
                    if (runningService.get(i).service.getClassName().toString()
                            .equals(serviceName)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // request permission
    public static void requestOverlayPermission(Context context) {
        // On API 23 and up, only non-MIUI devices use the standard overlay screen, and only while
        // access is not yet granted. MIUI devices and older devices go to the vendor branches or
        // to the app settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceCheckUtils.isMiuiRom()) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (DeviceCheckUtils.isHuaweiEmui()) {
            double sdkVersion = DeviceCheckUtils.getSdkVersion();
            openHuaweiSettings(context, sdkVersion);
        } else if (DeviceCheckUtils.isMiuiRom()) {
            openMiuiPermissionSettings(context);
        } else {
            AppLockApplication.openAppSettings(context, context.getPackageName(),0);
        }
    }

    // open miui permission settings
    public static void openMiuiPermissionSettings(Context context) {
        // Devices detected by isMiPad skip the permission editor and get the app settings page.
        if (DeviceCheckUtils.isMiPad()) {
            AppLockApplication.openAppSettings(context, context.getPackageName(),0);
        } else {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final String miuiVersionName = DeviceCheckUtils.getMiuiVersionName();
            // For V5 the app settings page opens here, and the bare action intent is still tried
            // below.
            if ("V5".equalsIgnoreCase(miuiVersionName)) {
                AppLockApplication.openAppSettings(context, context.getPackageName(),0);
            } else if ("V6".equalsIgnoreCase(miuiVersionName) || "V7".equalsIgnoreCase(miuiVersionName)) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
            } else if ("V8".equalsIgnoreCase(miuiVersionName)|| "V9".equals(miuiVersionName)) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
            }

            // For versions with no matching branch, the intent keeps only its action. It starts
            // only if some activity resolves it; otherwise the app settings page opens.
            if (DeviceCheckUtils.canHandleIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                AppLockApplication.openAppSettings(context, context.getPackageName(),0);
            }
        }
    }


    /**
     * A quite simple way to determine whether this looks like the user's first time running the application.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(context);
        // 0 means no date was recorded, so this stays true until recordFirstLaunchDate runs,
        // however many times the app has started.
        long date = state.getLong("user_first_launch_date", 0);
        return date == 0;
    }

    public static void recordFirstLaunchDate(Context context) {
        SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(context);
        // The guard keeps the first timestamp, and later calls never overwrite it. commit writes
        // synchronously, so isFirstLaunch sees the value right away.
        if (state.getLong("user_first_launch_date", 0) == 0) {
            SharedPreferences.Editor editor = state.edit();
            editor.putLong("user_first_launch_date", System.currentTimeMillis()).commit();
        }
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The setting is a colon-separated list of flattened component names. Any entry from this
        // package counts, whatever listener class it names, and entries that fail to parse are
        // skipped.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 开启通知阅读权限设置界面
    public static void openNotificationListenerSettings(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void ensureNotificationMonitorRunning(Context context) {
        ComponentName notificationMonitorComponentName = new ComponentName(
                context, NotificationMonitor.class);
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean notificationManagerRunning = false;

        try {
            // A null list returns without toggling, and any Throwable is swallowed, so a failed
            // query leaves the monitor untouched.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServiceInfos == null) {
                return;
            }

            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                if (runningServiceInfo.service.equals(notificationMonitorComponentName)) {
                    // The component must also run in this process; a matching entry under another
                    // pid does not count and leads to a toggle.
                    if (runningServiceInfo.pid == android.os.Process.myPid()) {
                        notificationManagerRunning = true;
                        break;
                    }
                }
            }

            if (!notificationManagerRunning) {
                toggleNotificationMonitor(context);
            }

        } catch (Throwable e) {
        }

    }

    public static void toggleNotificationMonitor(Context context) {
        ComponentName notificationMonitorComponentName = new ComponentName(
                context, NotificationMonitor.class);
        PackageManager pm = context.getPackageManager();

        // Disable comes first and enable second, so the component ends up enabled; the reverse
        // order would leave NotificationMonitor disabled. DONT_KILL_APP keeps this process alive
        // through both changes.
        pm.setComponentEnabledSetting(notificationMonitorComponentName, PackageManager
                .COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(notificationMonitorComponentName, PackageManager
                .COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    private static boolean checkOverlayPermissionLegacy(Context context) {
        // Defaults to true, so below API 23 every device outside the two vendor branches is
        // reported as having overlay access.
        boolean result = true;
        if (DeviceCheckUtils.isMiuiRom()) {
            result = DeviceCheckUtils.isMiuiPermissionGranted(context);
        } else if ((DeviceCheckUtils.isHuaweiEmui()) || (getRomType() == PermissionHelper.ROM_HUAWEI)) {
            result = DeviceCheckUtils.isAppOpsAllowed(context);
        }
        // any other device: true
        return result;
    }
}
