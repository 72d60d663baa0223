/*
 * Shows a guide dialog with a try button and a close icon. The try button notifies an optional
 * WallpaperGuideListener, and both controls then dismiss the dialog.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

public class WallpaperGuideDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private WallpaperGuideListener listener;

    private TextView tryButton;
    private ImageView closeButton;

    /**
     * If no listener is set, the try button just closes the dialog.
     */
    public void setListener(WallpaperGuideListener listener) {
        this.listener = listener;
    }

    public WallpaperGuideDialog(Context context) {
        // No cancel flags are set, so the Dialog defaults apply.
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing skips the listener; only the try button reports to it.
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_try:
                if (listener != null) {
                    listener.onTry();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wallpaper_guide);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        tryButton = findViewById(R.id.tv_try);
        closeButton = findViewById(R.id.iv_close);
        tryButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public interface WallpaperGuideListener {
        /**
         * Called before dismiss, while the dialog is still showing.
         */
        void onTry();
    }
}
