/*
 * Shows a progress dialog with a loading animation and one text line that the user cannot cancel;
 * dismiss stops the animation before closing.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.view.LoadingView;

public class SavePicProgressDialog extends Dialog {
    private String message = "";
    private LoadingView loadingView;

    public SavePicProgressDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
    }

    @Override
    public void dismiss() {
        // Stops the loading animation so it does not keep running once the dialog is gone.
        loadingView.stopAnimation();
        super.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_pic_progress);
        // Neither back nor outside taps close it; only a call to dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The LoadingView is looked up inside the v_loading container.
        loadingView = findViewById(R.id.v_loading).findViewById(R.id.lv);

        ((TextView) findViewById(R.id.tv_content)).setText(message + "");
    }
}
