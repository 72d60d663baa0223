/*
 * Asks whether to lock a newly installed app named by the "new_package_name" extra; an empty or
 * missing name finishes the screen at once. Confirming adds the package to the default lock mode,
 * saves it, posts FirstEnterEvent, shows a toast and finishes a second later. Cancelling finishes
 * immediately.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.NewAppInstallDialog;

import de.greenrobot.event.EventBus;

public class NewInstallAppRemindActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app_installed);
        String packageName = getIntent().getStringExtra("new_package_name");
        if (!TextUtils.isEmpty(packageName)) {
            showAppLockDialog(packageName);
        } else {
            finish();
        }
    }

    private void showAppLockDialog(final String packageName) {
        final String appName = getAppLabel(packageName);
        NewAppInstallDialog dialog = NewAppInstallDialog.newInstance(appName);
        dialog.setListener(new NewAppInstallDialog.NewAppInstallListener() {
            @Override
            public void onOk() {
                LockModeBean mode = AppListManager.getDefaultLockMode(NewInstallAppRemindActivity.this);
                // When the package is already locked, nothing is saved or posted, but the success
                // toast still shows.
                if (!mode.lockList.contains(packageName)) {
                    mode.lockList.add(packageName);
                    AppListManager.saveLockMode(mode);
                    EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                }
                ToastUtils.showToastLong(NewInstallAppRemindActivity.this,
                        getString(R.string.app_lock_success_tip, appName));
                // finish is delayed by 1000 ms after the toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "tag_new_install_app_dialog");
    }

    /**
     * Looks up the installed app label; GET_UNINSTALLED_PACKAGES also matches packages removed
     * with their data kept. If the package is not found, the dialog head string is used as the
     * name.
     */
    private String getAppLabel(String packageName) {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        String appName;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            appName = getString(R.string.new_install_app_dialog_head);
        }
        return appName;
    }
}
