/*
 * Checks the overlay permission on its first resume. If the permission is missing, it asks
 * PermissionHelper to request it and stays open. Any later resume, such as coming back from the
 * request, just finishes the screen. If the permission is already granted, it opens
 * MissingPermissionActivity when the "to_page" extra matches, then finishes.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Bundle;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;

public class DrawOverAllActivity extends BaseDataActivity {

    private String targetPage;
    private boolean pendingCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        // Arms the one-time check for the first onResume; every later resume takes the finish
        // branch.
        pendingCheck = true;
        targetPage = getIntent().getStringExtra("to_page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingCheck) {
            pendingCheck = false;
            boolean overlayAllowed = PermissionHelper.hasOverlayPermission(getApplicationContext());
            if (!overlayAllowed) {
                try {
                    PermissionHelper.requestOverlayPermission(this);
                } catch (Exception e) {
                    // If starting the request throws, the screen closes instead of staying open
                    // with no request pending.
                    finish();
                }
            } else {
                if ("missing_permission_activity".equals(targetPage)) {
                    Intent intent = new Intent(this, MissingPermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            finish();
        }
    }
}
