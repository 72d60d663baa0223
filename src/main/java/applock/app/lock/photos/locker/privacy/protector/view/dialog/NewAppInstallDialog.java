/*
 * A support-library DialogFragment that shows the new_install_app_dialog_content string filled
 * with an app label, and reports OK or cancel to an optional NewAppInstallListener. The label
 * travels in the fragment arguments under app_name. It is formatted into the content text when the
 * view is built.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

public class NewAppInstallDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    private NewAppInstallListener listener;

    /**
     * Build instances through this method: onCreateView reads app_name from the arguments and
     * would throw on a fragment that has no arguments.
     */
    public static NewAppInstallDialog newInstance(String newInstallLabel) {
        NewAppInstallDialog dialog = new NewAppInstallDialog();
        Bundle args = new Bundle();
        args.putString("app_name", newInstallLabel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View alterView = inflater.inflate(R.layout.dialog_new_app_install_remind, container, false);
        TextView contentView = (TextView) alterView.findViewById(R.id.tv_content);
        // The label fills the string resource's format argument.
        contentView.setText(getString(R.string.new_install_app_dialog_content, getArguments().getString("app_name")));
        View okButton = alterView.findViewById(R.id.btn_ok_button);
        View cancelButton = alterView.findViewById(R.id.tv_cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return alterView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cancel the dialog without calling onCancel.
        setStyle(STYLE_NO_TITLE, R.style.ProcessCleanDialog);
        setCancelable(true);
    }

    /**
     * Optional; without a listener, both buttons only dismiss.
     */
    public void setListener(NewAppInstallListener listener) {
        this.listener = listener;
    }

    /**
     * In both branches dismiss() runs before the listener callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok_button:
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
                break;
            case R.id.tv_cancel_button:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    public interface NewAppInstallListener {
        void onOk();

        void onCancel();
    }
}
