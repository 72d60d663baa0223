/*
 * Lets the user add a second unlock method (face ID, fingerprint or none) on top of the pattern or
 * PIN, stored as locker_setting_plus_mode in the local settings preferences. onClick checks
 * installation, usage-stats access and fingerprint enrollment before calling setPlusMode, which
 * both stores the mode and sets which of the three selected labels is shown. onResume reconciles
 * the stored mode with the device: fingerprint mode falls back to none when fingerprint is no
 * longer usable. It also consumes the face_id_remote_status flag, set just before launching face
 * ID, to apply the face ID result. The pattern/PIN row opens AppLockModifyPasswordActivity.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.manager.FaceIdManager;
import applock.app.lock.photos.locker.privacy.protector.manager.FingerprintChecker;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.UsagePermissionDialog;

public class AppLockSelectModeActivity extends BaseDataActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    private TextView fingerprintSelected;
    private TextView faceIdSelected;
    private TextView noneSelected;

    /**
     * Created with the application context in onCreate, then released and set to null in
     * onDestroy. initViews, onClick and onResume all use it while it is set.
     */
    private FingerprintChecker fingerprintHelper;

    /**
     * isChecked matters only for modes 0 and 1; when it is false, the stored value becomes 2 and
     * only the none label is shown. Mode 2 ignores isChecked, and other values change nothing.
     * Example: setPlusMode(0, false) stores 2.
     */
    private void setPlusMode(int plusMode, boolean isChecked) {
        switch (plusMode) {
            case 0: {//0 face_id; 1 fingerprint;  2 none_selected
                if (isChecked) {
                    prefs.edit().putInt("locker_setting_plus_mode", 0).commit();
                    faceIdSelected.setVisibility(View.VISIBLE);
                    fingerprintSelected.setVisibility(View.GONE);
                    noneSelected.setVisibility(View.GONE);
                } else {
                    prefs.edit().putInt("locker_setting_plus_mode", 2).commit();
                    faceIdSelected.setVisibility(View.GONE);
                    fingerprintSelected.setVisibility(View.GONE);
                    noneSelected.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                if (isChecked) {
                    prefs.edit().putInt("locker_setting_plus_mode", 1).commit();
                    faceIdSelected.setVisibility(View.GONE);
                    fingerprintSelected.setVisibility(View.VISIBLE);
                    noneSelected.setVisibility(View.GONE);
                } else {
                    prefs.edit().putInt("locker_setting_plus_mode", 2).commit();
                    faceIdSelected.setVisibility(View.GONE);
                    fingerprintSelected.setVisibility(View.GONE);
                    noneSelected.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                prefs.edit().putInt("locker_setting_plus_mode", 2).commit();
                faceIdSelected.setVisibility(View.GONE);
                fingerprintSelected.setVisibility(View.GONE);
                noneSelected.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Lives in the local state preferences, separate from the settings preferences that hold the
     * mode. It is set to true before face ID is launched and cleared in onResume.
     */
    private void saveFaceIdStatus(boolean enable) {
        SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean(
                "face_id_remote_status", enable).commit();
    }

    private void initViews() {
        LinearLayout backView = (LinearLayout) findViewById(R.id.select_unlock_style_iv_back);
        ImageView introductionView = (ImageView) findViewById(R.id.select_style_iv_introduction);
        LinearLayout noneLayout = (LinearLayout) findViewById(R.id.select_style_ll_none);
        LinearLayout faceIdLayout = (LinearLayout) findViewById(R.id.select_style_ll_face_id);
        LinearLayout fingerPrintLayout = (LinearLayout) findViewById(R.id.select_style_ll_fingerprint);
        LinearLayout passwordPatternLayout = (LinearLayout) findViewById(R.id.select_style_ll_psw_patt);

        noneSelected = (TextView) findViewById(R.id.none_tv_selected);
        faceIdSelected = (TextView) findViewById(R.id.face_id_tv_selected);
        fingerprintSelected = (TextView) findViewById(R.id.fingerprint_tv_selected);


        backView.setOnClickListener(this);
        introductionView.setOnClickListener(this);

        // Without fingerprint hardware, the row is hidden, so its click branch cannot be reached
        // on such devices.
        if (!fingerprintHelper.isHardwareAvailable()) {
            fingerPrintLayout.setVisibility(View.GONE);
        }

        noneLayout.setOnClickListener(this);
        faceIdLayout.setOnClickListener(this);
        fingerPrintLayout.setOnClickListener(this);
        passwordPatternLayout.setOnClickListener(this);
    }

    /**
     * Redraws the labels from the stored mode without writing anything. A stored 0 shows face ID
     * only if FaceIdManager still reports it enabled, and none otherwise. Any other value,
     * including the default 2 when nothing is stored, shows none.
     */
    private void refreshModeViews() {
        switch (prefs.getInt("locker_setting_plus_mode", 2)) {
            case 0:
                if (FaceIdManager.isFaceIdPlusModeEnabled(this)) {
                    faceIdSelected.setVisibility(View.VISIBLE);
                    fingerprintSelected.setVisibility(View.GONE);
                    noneSelected.setVisibility(View.GONE);
                } else {
                    fingerprintSelected.setVisibility(View.GONE);
                    faceIdSelected.setVisibility(View.GONE);
                    noneSelected.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                faceIdSelected.setVisibility(View.GONE);
                fingerprintSelected.setVisibility(View.VISIBLE);
                noneSelected.setVisibility(View.GONE);
                break;
            default:
                faceIdSelected.setVisibility(View.GONE);
                fingerprintSelected.setVisibility(View.GONE);
                noneSelected.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isFaceIdRemoteEnabled() {
        SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(this);
        // Defaults to false, so no face ID result is applied until saveFaceIdStatus(true) has run.
        return prefs.getBoolean("face_id_remote_status", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.select_unlock_style_iv_back:
                onBackPressed();
                break;
            case R.id.select_style_iv_introduction:
                startActivity(new Intent(this, LockIntroductionActivity.class));
                break;
            case R.id.select_style_ll_none:
                setPlusMode(2, false);
                FlurryEvents.logPlusModeSelection("flurry.event_id.plus_mode.selection", FlurryEvents.PlusMode.PLUS_MODE_NONE);
                break;
            case R.id.select_style_ll_face_id:
                // If face ID is not installed, this opens the download screen instead. On Lollipop
                // and later without usage-stats access, it shows the permission dialog and stops,
                // so the user has to tap again after granting access.
                if (FaceIdManager.isFaceIdInstalled(this)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!DeviceCheckUtils.hasUsageStatsAccess(this)) {
                            new UsagePermissionDialog(AppLockSelectModeActivity.this,
                                    new UsagePermissionDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            startActivity(new Intent(AppLockSelectModeActivity.this, AppUsagePermissionActivity.class));
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).show();
                            break;
                        }
                    }

                    // Set before launching so that onResume, on return, knows to apply the face ID
                    // result.
                    saveFaceIdStatus(true);

                    FaceIdManager.launchFaceIdScreenLock(this);

                    FlurryEvents.logPlusModeSelection("flurry.event_id.plus_mode.selection", FlurryEvents.PlusMode.PLUS_MODE_FACE_ID);
                } else {
                    startActivity(new Intent(this, DownloadFaceIDActivity.class));
                }
                break;
            case R.id.select_style_ll_fingerprint:

                // Uses the same usage-stats gate as the face ID row; if access is missing, it
                // stops without changing the mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!DeviceCheckUtils.hasUsageStatsAccess(this)) {
                        new UsagePermissionDialog(AppLockSelectModeActivity.this,
                                new UsagePermissionDialog.PermissionDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(AppLockSelectModeActivity.this, AppUsagePermissionActivity.class));
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }).show();
                        break;
                    }
                }

                // With no enrolled fingerprint, the mode is left unchanged and the system settings
                // are opened instead, so fingerprint mode is stored only once enrollment exists.
                if (!fingerprintHelper.hasEnrolledFingerprint()) {
                    ToastUtils.showToastLong(this, R.string.select_mode_fingerprint_tip);
                    DeviceCheckUtils.openFingerprintSettings(this);
                    break;
                }

                setPlusMode(1, true);
                FlurryEvents.logPlusModeSelection("flurry.event_id.plus_mode.selection", FlurryEvents.PlusMode.PLUS_MODE_FINGERPRINT);
                break;
            case R.id.select_style_ll_psw_patt:

                startActivity(new Intent(this, AppLockModifyPasswordActivity.class));

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lock_mode);
        prefs = SharedPrefsHelper.getLocalSettingPrefs(this);

        fingerprintHelper = new FingerprintChecker(getApplicationContext());

        initViews();

    }

    @Override
    protected void onDestroy() {
        if (fingerprintHelper != null) {
            fingerprintHelper.release();
            fingerprintHelper = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored fingerprint mode is reset to none when the fingerprint check no longer passes,
        // so refreshModeViews below shows none.
        if (prefs.getInt("locker_setting_plus_mode", 2) == 1) {
            if (!fingerprintHelper.isFingerprintUsable(this)) {
                prefs.edit().putInt("locker_setting_plus_mode", 2).commit();
            }
        }

        refreshModeViews();

        // Runs after refreshModeViews, so the labels set by setPlusMode take precedence. Clearing
        // the flag first means this applies once for each launch of the face ID screen.
        if (isFaceIdRemoteEnabled()) {
            saveFaceIdStatus(false);
            setPlusMode(0, FaceIdManager.isFaceIdPlusModeEnabled(this));
        }
    }
}
