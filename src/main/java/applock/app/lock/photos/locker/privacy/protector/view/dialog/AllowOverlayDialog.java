/*
 * Shows a fixed layout with an OK button, a cancel text and a close icon, and reports the user's
 * choice to the OverlayListener given to the constructor. OK and cancel each call their own
 * callback and then dismiss. The close icon dismisses without any callback. onCreate wires the
 * three views and styles the icon, so those views exist only once the dialog has been created.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

public class AllowOverlayDialog extends Dialog implements View.OnClickListener {
    private OverlayListener listener;
    private View closeView;
    /**
     * Kept for AppUtils.setRoundedBackground in onCreate.
     */
    private Context context;
    private ImageView icon;

    public AllowOverlayDialog(Context context, OverlayListener listener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener is called without a null check, so a null listener passed to the
        // constructor throws on OK or cancel.
        switch (view.getId()) {
            case R.id.btn_ok_button:
                listener.onOk();
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_cancel_button:
                listener.onCancel();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_allow_overlay);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View okButton = findViewById(R.id.btn_ok_button);
        View cancelButton = findViewById(R.id.tv_cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        icon=(ImageView)findViewById(R.id.package_icon);
        AppUtils.setRoundedBackground(icon,context,R.xml.settings_icon,40.0F);
    }

    public interface OverlayListener {

        /**
         * 执行ok操作
         */
        void onOk();

        /**
         * 执行cancel操作
         */
        void onCancel();
    }
}
