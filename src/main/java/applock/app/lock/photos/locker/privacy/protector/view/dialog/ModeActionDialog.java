/*
 * A dialog of actions for one LockModeBean: activate, delete and edit. Activate and delete are
 * passed to an optional ModeActionListener without closing the dialog, so the listener or its
 * caller must dismiss it. Edit closes the dialog itself and opens AddModeActivity with the mode
 * under the extra editMode.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AddModeActivity;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;

public class ModeActionDialog extends Dialog implements View.OnClickListener {
    private TextView modeNameView;
    private View deleteView,activeView,editView;
    private ModeActionListener listener;
    private LockModeBean mode;

    public ModeActionDialog(Context context, LockModeBean mode) {
        super(context, R.style.TranslucentDialog);

        // The window animation is set in the constructor, so it is in place before the dialog is
        // first shown.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        this.mode = mode;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(ModeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps on activate and delete do nothing at all, not even dismiss.
        if (view.getId() == R.id.ll_active) {
            if (listener != null) {
                listener.onActive();
            }
        } else if (view.getId() == R.id.ll_delete) {
            if (listener != null) {
                listener.onDelete();
            }
        } else if(view.getId() == R.id.ll_edit){
            // dismiss() runs before startActivity, and the dialog's own context launches the
            // activity.
            dismiss();
            Intent intent = new Intent(getContext(), AddModeActivity.class);
            intent.putExtra("editMode",mode);
            getContext().startActivity(intent);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mode_action);

        deleteView=findViewById(R.id.ll_delete);
        editView=findViewById(R.id.ll_edit);
        activeView=findViewById(R.id.ll_active);
        modeNameView=(TextView)findViewById(R.id.tv_mode);
        // The mode is first read here, so a null mode passed to the constructor throws when the
        // dialog is created.
        modeNameView.setText(""+mode.modeName);

        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);
        activeView.setOnClickListener(this);

        // default profiles cannot be deleted
        if(mode.isDefault) {
            deleteView.setVisibility(View.GONE);

        }
    }

    /**
     * callback
     */
    public interface ModeActionListener {
        /**
         * delete
         */
        void onDelete();

        /**
         * activate mode
         */
        void onActive();
    }

}
