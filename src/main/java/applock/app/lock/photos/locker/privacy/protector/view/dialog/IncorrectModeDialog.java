/*
 * A support-library DialogFragment that offers to open AppLockModifyPasswordActivity. newInstance
 * packs a mode string and a position into the arguments. OK copies both into the launch intent and
 * dismisses. Every other tap only dismisses.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AppLockModifyPasswordActivity;

public class IncorrectModeDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * Only instances built here carry the arguments that onClick reads. A dialog made with the
     * plain constructor has null arguments, and its OK path would throw.
     */
    public static IncorrectModeDialog newInstance(String incorrectMode, int position) {
        IncorrectModeDialog dialog = new IncorrectModeDialog();
        Bundle args = new Bundle();
        args.putString("incorrect_mode", incorrectMode);
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the no-title style applies when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.ProcessCleanDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View alterView=inflater.inflate(R.layout.dialog_incorrect_base_mode_remind, container, false);
        Button okButton=(Button)alterView.findViewById(R.id.incorrect_mode_dialog_btn_ok);
        // The cancel control is a TextView rather than a Button, but it shares this click
        // listener.
        TextView cancelButton = (TextView) alterView.findViewById(R.id.incorrect_mode_dialog_btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return alterView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.incorrect_mode_dialog_btn_ok:
                Intent intent = new Intent(getContext(), AppLockModifyPasswordActivity.class);
                // The extras reuse the argument keys incorrect_mode and position, so the started
                // activity reads them under those same names.
                intent.putExtra("incorrect_mode", getArguments().getString("incorrect_mode"));
                intent.putExtra("position", getArguments().getInt("position"));
                getActivity().startActivity(intent);
                dismiss();
                break;
            case R.id.incorrect_mode_dialog_btn_cancel:
                dismiss();
                break;
            // Any other clicked view runs dismiss() just like cancel.
            default:
                dismiss();
                break;
        }
    }

}
