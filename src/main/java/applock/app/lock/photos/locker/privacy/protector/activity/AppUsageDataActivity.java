/*
 * Sends the user to the system usage-access settings when that access is missing, then closes
 * itself once they come back. pendingCheck makes the check run only on the first onResume after
 * creation, and any later resume, such as the return from settings, just finishes. When access is
 * already granted, or the OS is older than Lollipop, it opens MissingPermissionActivity if the
 * "to_page" extra asks for it, and then finishes.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;

public class AppUsageDataActivity extends BaseDataActivity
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
            // Before Lollipop usageGranted is false, but this condition fails too, so older
            // devices take the else branch as if access were granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !usageGranted) {
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                }
                catch (Exception e) {
                    finish();
                }
            }
            else {
                if ("missing_permission_activity".equals(targetPage)) {
                    Intent intent = new Intent(this, MissingPermissionActivity.class);
                    // CLEAR_TOP clears any activities above an existing MissingPermissionActivity
                    // so that instance comes to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
