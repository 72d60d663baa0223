package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

/**
 * Hint screen shown over the system usage-access settings page, started by
 * AppUsagePermissionActivity right after it opens that page. A small panel at the bottom tells the
 * user to turn on usage access for this app; a tap anywhere, or on its button, closes it and leaves
 * the settings page in front. AppLockManager never locks this screen.
 */
public class UsagePermissionGuideActivity extends Activity implements View.OnClickListener {
    protected int tipRes = R.string.usage_permission_guide_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        ((TextView) findViewById(R.id.tv_guide_tip)).setText(getString(tipRes, getApplicationInfo().loadLabel(getPackageManager())));
        findViewById(R.id.rl_guide_root).setOnClickListener(this);
        findViewById(R.id.btn_guide_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
