package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

/**
 * Asks for usage access, which the locker needs to see the app in the foreground. OK calls
 * onConfirm (the callers open AppUsagePermissionActivity, the usage-access trampoline), cancel
 * calls onCancel, the close icon only dismisses; every button closes the dialog.
 */
public class UsagePermissionDialog extends Dialog implements View.OnClickListener {
    private PermissionDialogListener listener;
    private Context context;

    public UsagePermissionDialog(Context context, PermissionDialogListener listener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok_button:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.tv_cancel_button:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_usage_permission);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        findViewById(R.id.btn_ok_button).setOnClickListener(this);
        findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ImageView icon = (ImageView) findViewById(R.id.package_icon);
        AppUtils.setRoundedBackground(icon, context, R.xml.settings_icon, 40.0F);
    }

    public interface PermissionDialogListener {
        /** OK: the caller opens the usage-access settings. */
        void onConfirm();

        void onCancel();
    }
}
