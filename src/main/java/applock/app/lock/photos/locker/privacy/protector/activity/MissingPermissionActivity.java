/*
 * Screen listing two permissions, overlay drawing and usage-data access, each labelled granted or
 * missing. Tapping a missing row opens its explanation activity and starts a worker thread that
 * checks every 500 ms. When that permission appears, the thread opens the follow-up activity with
 * "to_page" set. The volatile *PageLaunched flags stop the pollers: a poller sets its own after
 * launching, onDestroy sets both, and onResume clears both before refreshing the labels.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;

public class MissingPermissionActivity extends BaseDataActivity implements View.OnClickListener {

    private LinearLayout drawOverLayout;
    private LinearLayout usageLayout;
    private TextView drawOverStatus;
    private TextView usageStatus;

    /**
     * Written on the main thread and read by poller threads, hence volatile; true ends the
     * matching poll loop.
     */
    private volatile boolean usagePageLaunched = false;
    private volatile boolean overlayPageLaunched = false;
    // Set while a watcher runs, so a second tap does not start another that could launch again.
    private volatile boolean usageWatching = false;
    private volatile boolean overlayWatching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_permission);
        initViews();
    }

    private void initViews() {

        ImageView backView = (ImageView) findViewById(R.id.iv_back_missing_permission);
        drawOverLayout = (LinearLayout) findViewById(R.id.ll_draw_over_lay);
        usageLayout = (LinearLayout) findViewById(R.id.ll_view_app_usage_data);
        drawOverStatus = (TextView) findViewById(R.id.tv_draw_over_lay_status);
        usageStatus = (TextView) findViewById(R.id.tv_view_app_usage_data_status);

        backView.setOnClickListener(this);
        drawOverLayout.setOnClickListener(this);
        usageLayout.setOnClickListener(this);

        // Usage-data access is offered only from Lollipop on; below that its row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            usageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each row's label and colour from a fresh check. A granted row stops taking clicks, and
     * a missing one takes them again. A Flurry event is logged whenever a permission is found
     * granted, so each refresh while granted logs once more.
     */
    private void refreshPermissionStatus() {

        if (PermissionHelper.hasOverlayPermission(getApplicationContext())) {
            drawOverStatus.setText(R.string.permission_granted);
            drawOverStatus.setTextColor(getResources().getColor(R.color.global_color_primary));
            drawOverLayout.setClickable(false);
            FlurryEvents.logLaterDrawOverallPermission("flurry.event_id.late.draw_overall_permission");
        } else {
            drawOverStatus.setText(R.string.permission_missing);
            drawOverStatus.setTextColor(getResources().getColor(R.color.lock_list_color_text));
            drawOverLayout.setClickable(true);
        }

        // Below Lollipop the access check is skipped and the usage row reads missing, though that
        // row is hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceCheckUtils.hasUsageStatsAccess(this)) {
            usageStatus.setText(R.string.permission_granted);
            usageStatus.setTextColor(getResources().getColor(R.color.global_color_primary));
            usageLayout.setClickable(false);
            FlurryEvents.logLaterUsageDataPermission("flurry.event_id.late.usage_permission");
        } else {
            usageStatus.setText(R.string.permission_missing);
            usageStatus.setTextColor(getResources().getColor(R.color.lock_list_color_text));
            usageLayout.setClickable(true);
        }
    }


    /**
     * Polls on a worker thread until overlay permission is granted, then opens DrawOverAllActivity
     * once with "to_page" set. It checks every 500 ms and exits after that launch or once
     * overlayPageLaunched is true (set in onDestroy).
     */
    public void waitForOverlayPermission() {

        if (overlayWatching) return;
        overlayWatching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (!overlayPageLaunched) {
                    if (PermissionHelper.hasOverlayPermission(getApplicationContext())) {
                        Intent i = new Intent(MissingPermissionActivity.this, DrawOverAllActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        i.putExtra("to_page", "missing_permission_activity");
                        startActivity(i);

                        overlayPageLaunched = true;
                        break;
                    }
                    SystemClock.sleep(500);
                }
                // Cleared on exit so that a later tap can start a new poller.
                overlayWatching = false;
            }
        }).start();
    }

    /**
     * Same polling as waitForOverlayPermission, but for usage-stats access: it opens
     * AppUsageDataActivity and ends on usagePageLaunched.
     */
    public void waitForUsagePermission() {

        if (usageWatching) return;
        usageWatching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (!usagePageLaunched) {
                    if (DeviceCheckUtils.hasUsageStatsAccess(getApplicationContext())) {
                        Intent i = new Intent(MissingPermissionActivity.this, AppUsageDataActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        i.putExtra("to_page", "missing_permission_activity");
                        startActivity(i);

                        usagePageLaunched = true;
                        break;
                    }
                    SystemClock.sleep(500);
                }
                usageWatching = false;
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_missing_permission:
                onBackPressed();
                break;
            case R.id.ll_draw_over_lay:
                // The tap opens DrawOverAllActivity with "from" set; the poller opens the same
                // class again with "to_page" once the permission is granted.
                Intent overallIntent = new Intent(this, DrawOverAllActivity.class);
                overallIntent.putExtra("from", "missing_permission");
                overallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                // The poller starts before startActivity; while one is running, a further tap
                // starts no other.
                waitForOverlayPermission();
                startActivity(overallIntent);
                break;
            case R.id.ll_view_app_usage_data:
                // Here the explanation is AppUsagePermissionActivity, while a grant leads the
                // poller to AppUsageDataActivity instead.
                Intent usageIntent = new Intent(this, AppUsagePermissionActivity.class);
                usageIntent.putExtra("from", "missing_permission");
                usageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                waitForUsagePermission();
                startActivity(usageIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 45313 is handled, refreshing labels when the first result is a grant;
        // an empty result array leaves them as they are.
        switch (requestCode) {
            case 45313:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshPermissionStatus();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so the poller from the next tap is allowed to launch again.
        usagePageLaunched = false;
        overlayPageLaunched = false;
        refreshPermissionStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the watchers, so they launch nothing once the screen is gone
        usagePageLaunched = true;
        overlayPageLaunched = true;
    }
}
