/*
 * Offers to add one app package to the default lock mode's lock list. The constructor stores the
 * package and sets the window style and cancel rules. onCreate fills the title and description
 * from the app's label and wires both buttons. onClick either saves the package into the lock list
 * and posts FirstEnterEvent on the default EventBus, or just closes the dialog.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;

import de.greenrobot.event.EventBus;

public class LockedRemindDialog extends Dialog implements View.OnClickListener {
    private TextView lockButton;
    private TextView unlockButton;

    private String targetPackage;

    public LockedRemindDialog(Context context, String targetPackage) {
        super(context, R.style.TranslucentDialog);

        // getWindow may return null, so the window animation is applied only when a window exists.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        // Back press and taps outside both close the dialog without touching the lock list.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.targetPackage = targetPackage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lock:
                // With an empty or null package nothing is saved or posted, and the dialog just
                // closes.
                if (!TextUtils.isEmpty(targetPackage)) {
                    LockModeBean lockModeBean = AppListManager.getDefaultLockMode(getContext());
                    // The contains check keeps the list free of duplicates, so locking an app
                    // already listed saves the list unchanged.
                    if (!lockModeBean.lockList.contains(targetPackage)) {
                        lockModeBean.lockList.add(targetPackage);
                    }
                    AppListManager.saveLockMode(lockModeBean);

                    // The event is posted only from the lock button with a non-empty package,
                    // never when the dialog closes another way.
                    EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                }
                dismiss();
                break;
            case R.id.tv_unlock:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_locked_remind);
        // Both texts are format strings that receive the same app label.
        String appName = GeneralUtils.getAppLabel(getContext(), targetPackage);
        ((TextView) findViewById(R.id.tv_title)).setText(getContext().getString(R.string.is_not_locked, appName + ""));
        ((TextView) findViewById(R.id.tv_content)).setText(getContext().getString(R.string.is_not_locked_des, appName + ""));
        lockButton = findViewById(R.id.tv_lock);
        unlockButton = findViewById(R.id.tv_unlock);
        unlockButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }
}
