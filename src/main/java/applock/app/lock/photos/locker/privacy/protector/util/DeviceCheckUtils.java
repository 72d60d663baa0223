/*
 * Probes the device for the lock feature. It reads build.prop or getprop to recognise MIUI, EMUI
 * and Mi Pad builds and the SDK level, checks usage-stats and app-ops permission state and
 * keyguard and network status, and opens a fingerprint settings screen chosen by
 * PermissionHelper.getRomType(). The checks are independent except that hasUsageStatsAccess first
 * requires hasUsageAccessSettings, and isMiuiPermissionGranted combines isMiuiRom with
 * isOpAllowed, which reads getAppOpsMode. The file-reading and reflective probes catch their
 * failures and report false, -1, 0 or "UNKNOWN" instead of throwing.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

public final class DeviceCheckUtils {
    /**
     * Parses ro.build.version.sdk from build.prop in the system root directory rather than asking
     * the runtime. A missing file, a missing key or a non-numeric value all leave 0, and the int
     * is widened to a double. The finally block closes the stream on every path.
     */
    public static double getSdkVersion() {
        int sdkVersion = 0;
        FileInputStream in = null;
        try {
            Properties properties = new Properties();
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
            String property = properties.getProperty("ro.build.version.sdk");
            if (!TextUtils.isEmpty(property)) {
                sdkVersion = Integer.parseInt(property);
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sdkVersion;
    }

    /**
     * Returns true only when the usage access settings screen exists and a query of all usage
     * stats from time 0 to now returns at least one entry. An empty or null list is read as access
     * not granted, and a missing UsageStatsManager also gives false.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        boolean hasAccess = false;
        if (hasUsageAccessSettings(context)) {
            long currentTimeMillis = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService("usagestats");
            if (usageStatsManager != null) {
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, currentTimeMillis);
                if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                    hasAccess = false;
                } else {
                    hasAccess = true;
                }
            }
        }
        return hasAccess;
    }

    /**
     * Calls AppOpsManager.checkOp reflectively with the op code, the calling uid and this package,
     * and counts a mode of 0 as allowed. Any reflection failure, or an exception thrown inside
     * checkOp, returns false.
     */
    @TargetApi(value = android.os.Build.VERSION_CODES.KITKAT)
    private static boolean checkOpAllowed(Context context, int op) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return false;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
        try {
            return ((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(appOpsManager, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null intent gives false; otherwise the result is true when the package manager, queried
     * with flag value 1, lists at least one activity for the intent.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        boolean canHandle = false;
        if (intent != null) {
            if (context.getPackageManager().queryIntentActivities(intent, 1).size() > 0) {
                canHandle = true;
            }
        }
        return canHandle;
    }

    /**
     * Runs getprop in a child process and returns its first output line, which is null when the
     * process prints nothing; only an IOException yields "UNKNOWN".
     */
    public static String getMiuiVersionName() {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            return bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return "UNKNOWN";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from the package query is swallowed and leaves the result false.
     */
    public static boolean hasUsageAccessSettings(Context context) {
        boolean hasSettings = false;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            // The check requires API 21+ and an activity matching the usage access action with
            // MATCH_DEFAULT_ONLY.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && packageManager.queryIntentActivities(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                hasSettings = true;
            }
        } catch (Exception e) {
        }
        return hasSettings;
    }

    /**
     * Scans /system/build.prop line by line and returns true at the first line containing "mi pad"
     * in any letter case, whether in a key, a value or a comment line. An unreadable file gives
     * false.
     */
    public static boolean isMiPad() {
        File file = new File("/system/build.prop");
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return false;
                } else if (readLine.toLowerCase().contains("mi pad")) {
                    bufferedReader.close();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when a KeyguardManager exists and reports restricted input mode, which means the
     * keyguard is showing; any exception is logged and gives false.
     */
    public static boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null || !keyguardManager.inKeyguardRestrictedInputMode()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Launches a settings screen picked by the ROM type code. Codes 0 and 1 open the security
     * settings action, 2 to 4 open explicit fingerprint activities in named packages, 5 opens the
     * general settings action, and any other code starts nothing.
     */
    public static void openFingerprintSettings(Context context) {
        Intent intent;
        switch (PermissionHelper.getRomType()) {
            case 0:
            case 1:
                intent = new Intent();
                intent.setAction("android.settings.SECURITY_SETTINGS");
                context.startActivity(intent);
                return;
            case 2:
                intent = new Intent();
                intent.setClassName("com.zte.fingerprints", "com.zte.fingerprint.main.FingerSettingActivity");
                context.startActivity(intent);
                return;
            case 3:
                intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.fingerprint.FingerprintMainSettingsActivity");
                context.startActivity(intent);
                return;
            case 4:
                intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.Settings$AsusFingerprintSettings");
                context.startActivity(intent);
                return;
            case 5:
                intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                context.startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Returns true at the first build.prop line that contains the EMUI version key or the exact,
     * case-sensitive entry ro.product.manufacturer=HUAWEI; reaching the end of the file gives
     * false.
     */
    public static boolean isHuaweiEmui() {
        boolean isHuawei;
        File file = new File("/system/build.prop");
        BufferedReader bufferedReader;
        try {
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    isHuawei = false;
                    break;
                } else if (readLine.contains("ro.build.version.emui") || readLine.contains("ro.product.manufacturer=HUAWEI")) {
                    isHuawei = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only when the scan finished; a failure to close is logged and does not change
        // the result.
        try {
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHuawei;
    }

    /**
     * Lower-cases each line before matching, so any casing of the ro.miui.ui.version.name key
     * counts. Unlike getMiuiVersionName, it reads the file and never starts a process.
     */
    public static boolean isMiuiRom() {
        File file = new File("/system/build.prop");
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return false;
                } else if (readLine.toLowerCase().contains("ro.miui.ui.version.name")) {
                    bufferedReader.close();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Below KitKat there is no app-ops service, so the check is skipped and access is assumed;
     * from KitKat on, op 24 must report mode 0.
     */
    public static boolean isAppOpsAllowed(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return checkOpAllowed(context, 24);
        }
        return true;
    }

    /**
     * Requires both a MIUI marker in build.prop and an op mode of 0 from getAppOpsMode, so a
     * non-MIUI device gets false whatever its permissions.
     */
    public static boolean isMiuiPermissionGranted(Context context) {
        if (isMiuiRom() && isOpAllowed(context)) {
            return true;
        }
        return false;
    }

    /**
     * A null context or no active network gives false; otherwise the active network's own
     * isAvailable answer is returned.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean hasNetworkInfo = false;
        if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                hasNetworkInfo = true;
            }
            if (!hasNetworkInfo) {
                return false;
            }
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Any mode other than 0, including the -1 that getAppOpsMode uses for failures, means not
     * allowed. The catch also covers exceptions that getAppOpsMode lets through, such as one from
     * an empty running-task list.
     */
    private static boolean isOpAllowed(Context context) {
        boolean allowed = false;
        try {
            if (getAppOpsMode(context) == 0) {
                allowed = true;
            }
            return allowed;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 for allowed and -1 when the mode cannot be read. On KitKat and later the value is
     * whatever checkOp returns, so other non-zero modes pass through unchanged.
     */
    private static int getAppOpsMode(Context context) {
        int result = -1;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            int mode;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                mode = -1;
            } else {
                // Before KitKat the mode is inferred rather than queried. If this app's package is
                // in front, the answer is -1; otherwise it is 0, unless the application flags have
                // bit 134217728 set or the lookup fails.
                if (!"applock.app.lock.photos.locker.privacy.protector".equalsIgnoreCase(activityManager.getRunningTasks(1).get(0).topActivity.getPackageName())) {
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        if (!(applicationInfo == null || (applicationInfo.flags & 134217728) != 0)) {
                            result = 0;
                        }
                        mode = result;
                    } catch (Throwable th) {
                        mode = -1;
                    }
                } else {
                    mode = -1;
                }
            }
            return mode;
        }
        // Reflective AppOpsManager.checkOp; 0 means the operation is allowed
        try {
            Object systemService = context.getSystemService("appops");
            if (systemService == null) {
                return -1;
            }
            // getMethod looks checkOp up on the service's runtime class, so only a public method
            // is found; any throwable, including one from the call itself, gives -1.
            return ((Integer) systemService.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(systemService, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue();
        } catch (Throwable th) {
            return -1;
        }
    }
}
