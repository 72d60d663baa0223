/*
 * Shows a two-button prompt whose choice is reported through an optional SaveTipListener, after
 * which the dialog closes itself. The constructor sets the translucent style, window animation and
 * cancel rules. onCreate wires both buttons to onClick, which calls onSave or onCancel before
 * dismiss.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

public class SaveTipDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView okButton;

    private SaveTipListener listener;

    /**
     * May be called before or after showing; with a null listener both buttons just close the
     * dialog.
     */
    public void setListener(SaveTipListener listener) {
        this.listener = listener;
    }

    public SaveTipDialog(Context context) {
        super(context, R.style.TranslucentDialog);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        // Back press and outside taps dismiss without calling the listener, so onCancel fires only
        // from the cancel button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onSave();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_tip);

        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Each method runs before dismiss, while the dialog is still showing.
     */
    public interface SaveTipListener {
        void onSave();

        void onCancel();
    }
}
