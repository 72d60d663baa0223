/*
 * Sends the user to the system usage-access settings when that access is missing, and half a
 * second later starts a guide screen through a PendingIntent. pendingCheck lets the check run only
 * on the first onResume, so the return from settings just finishes. When access is granted, or on
 * pre-Lollipop devices, it opens AppLockResultActivity if the "to_page" extra is
 * "lock_result_page", and then finishes.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;

public class AppUsagePermissionActivity extends BaseDataActivity
{
    private boolean pendingCheck = false;
    private String targetPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        pendingCheck = true;
        targetPage = getIntent().getStringExtra("to_page");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (pendingCheck) {
            pendingCheck = false;
            boolean usageGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                    DeviceCheckUtils.hasUsageStatsAccess(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !usageGranted) {
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);

                    // The guide is started 500 ms after the settings screen, with NEW_TASK set.
                    // Request code 4 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent of
                    // that code and replaces its extras.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(AppUsagePermissionActivity.this, UsagePermissionGuideActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pi = PendingIntent.getActivity(AppUsagePermissionActivity.this,
                                        4, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                pi.send();
                            }
                            catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
                catch (Exception e) {
                    finish();
                }
            } else {
                if ("lock_result_page".equals(targetPage)) {
                    Intent intent = new Intent(this, AppLockResultActivity.class);
                    // Adds the extra from=lock_guide for the result screen to read.
                    intent.putExtra("from", "lock_guide");
                    startActivity(intent);
                }
                finish();
            }
        }
        else {
            finish();
        }
    }
}
