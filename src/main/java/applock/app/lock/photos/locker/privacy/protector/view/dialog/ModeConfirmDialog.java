/*
 * Asks the user to confirm activating or deleting a LockModeBean and forwards the answer to an
 * optional ModeConfirmListener. The type passed to the constructor chooses the message in
 * onCreate. Both buttons call their callback first and then dismiss.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;

public class ModeConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView cancelView, okView;
    private TextView modeView;
    private ModeConfirmListener listener;
    private LockModeBean mode;
    /**
     * 1 delete 2 active
     */
    private int type = 2;

    public ModeConfirmDialog(Context context, LockModeBean mode, int type, ModeConfirmListener listener) {
        super(context, R.style.TranslucentDialog);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        this.mode = mode;
        this.type = type;
        this.listener = listener;
        // Back presses and outside taps cancel the dialog without calling either listener method.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Callbacks run before dismiss(), so the listener acts while the dialog is still
                // showing.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_general);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);
        modeView = (TextView) findViewById(R.id.tv_mode);

        if (type == 2) {
            // Both string resources take the mode name as their format argument.
            modeView.setText(getContext().getString(R.string.active_profile, mode.modeName));
        } else if (type == 1) {
            modeView.setText(getContext().getString(R.string.delete_mode_tip, mode.modeName));
        }
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    /**
     * callback
     */
    public interface ModeConfirmListener {
        /**
         * ok
         */
        void onOk();

        /**
         * cancel
         */
        void onCancel();
    }
}
