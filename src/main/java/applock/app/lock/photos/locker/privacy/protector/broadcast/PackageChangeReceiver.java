/*
 * Reacts to package install and removal broadcasts. On install, it opens a reminder screen for the
 * new package when the lock manager reports it unlocked and due for a reminder. On removal, it
 * hands the package name to the lock manager.
 */
package applock.app.lock.photos.locker.privacy.protector.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.activity.NewInstallAppRemindActivity;
import applock.app.lock.photos.locker.privacy.protector.manager.AppLockManager;

public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            AppLockManager lockManager = AppLockManager.getInstance(context);
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // 新App安装提醒的弹窗
                Intent remindIntent = new Intent(context, NewInstallAppRemindActivity.class);
                remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String packageName = intent.getDataString();
                if (!TextUtils.isEmpty(packageName)) {
                    // The data string has the form "package:com.example.app", so the part after
                    // the first colon is the package name.
                    packageName = packageName.split(":")[1];
                    remindIntent.putExtra("new_package_name", packageName);
                    // The reminder opens only for packages that are not already locked and that
                    // shouldRemind accepts.
                    if (!lockManager.isLocked(packageName) && lockManager.shouldRemind(packageName)) {
                        context.startActivity(remindIntent);
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                if (TextUtils.isEmpty(intent.getDataString())) {
                    return;
                }

                String packageName = intent.getDataString().split(":")[1];
                lockManager.onPackageRemoved(packageName);
            }
        }
    }
}
