/*
 * Tracks which apps are installed so callers can tell a newly installed launcher app from one
 * already known. The single instance snapshots every installed package name when first built and
 * keeps its context only through a weak reference. isNewLauncherApp and removePackage keep that
 * list current as packages come and go. registerPackageReceiver and unregisterPackageReceiver
 * attach a PackageChangeReceiver to the system add and remove broadcasts, and are meant to be
 * paired on the same instance.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.broadcast.PackageChangeReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppsManager {
    private static InstalledAppsManager instance;
    private WeakReference<Context> contextRef;
    /**
     * Seeded from getInstalledApplications(0) in the constructor; contains and remove match names
     * by exact string.
     */
    private List<String> packageNames = new ArrayList();
    private PackageChangeReceiver changeReceiver = new PackageChangeReceiver();

    private InstalledAppsManager(Context context) {
        this.contextRef = new WeakReference(context);
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            this.packageNames.add(applicationInfo.packageName);
        }
    }

    /**
     * Not synchronized. The context from the first call is kept and later arguments are ignored;
     * because only a weak reference is held, that context must stay alive for the package lookups
     * to work.
     */
    public static InstalledAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppsManager(context);
        }
        return instance;
    }

    public void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package add and remove broadcasts carry a package: data URI, so without this scheme the
        // filter would match none of them.
        intentFilter.addDataScheme("package");
        if (this.contextRef.get() != null) {
            this.contextRef.get().registerReceiver(this.changeReceiver, intentFilter);
        }
    }

    // Empty or unknown package names count as installed more than a day ago.
    public boolean isInstalledOverOneDay(String packageName) {
        boolean result = true;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = this.contextRef.get().getPackageManager();
            try {
                long firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
                // 86400000 ms is 24 hours. For example, an app first installed 90,000,000 ms ago
                // gives true, and one installed 3,600,000 ms ago gives false.
                result = System.currentTimeMillis() - firstInstallTime > 86400000L;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    public void unregisterPackageReceiver() {
        try {
            if (this.contextRef.get() != null) {
                this.contextRef.get().unregisterReceiver(this.changeReceiver);
            }
        } catch (Exception e) {
        }
    }

    // True only for a package not seen before that has a launcher activity; the package is remembered either way.
    public boolean isNewLauncherApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (this.packageNames.contains(packageName)) {
            return false;
        }
        PackageManager packageManager = this.contextRef.get().getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            // Compares each launcher activity's package without regard to case; one match is
            // enough.
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                this.packageNames.add(packageName);
                return true;
            }
        }
        // Recorded even without a launcher activity, so repeated calls for the same package keep
        // returning false.
        this.packageNames.add(packageName);
        return false;
    }

    /**
     * Dropping the name lets a later isNewLauncherApp call for the same package return true again.
     */
    public void removePackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && this.packageNames.contains(packageName)) {
            this.packageNames.remove(packageName);
        }
    }
}
