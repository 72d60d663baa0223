/*
 * A support-library DialogFragment with an OK button and a cancel text. newInstance stores two
 * permission flags in the fragment arguments. onClick reads them back only when cancel is tapped,
 * to log which permissions were on at that moment. Cancel calls the optional DataUsageListener's
 * onSkip, logs two events and then dismisses. A null listener skips both the callback and the
 * logging, but the dialog still closes.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;

public class DataUsageDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    private DataUsageListener listener;

    /**
     * The flags go into the arguments bundle rather than fields, so they travel with the fragment.
     * The keys must match the ones onClick reads, including the spelling drawOverallEnabled.
     */
    public static DataUsageDialog newInstance(boolean isDataUsageEnable, boolean isDrawOverlayEnable) {
        DataUsageDialog dialog = new DataUsageDialog();
        Bundle args = new Bundle();
        args.putBoolean("dataUsageEnabled", isDataUsageEnable);
        args.putBoolean("drawOverallEnabled", isDrawOverlayEnable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, to take effect; it removes the
        // title bar.
        setStyle(STYLE_NO_TITLE, R.style.ProcessCleanDialog);
        setCancelable(true);
    }


    /**
     * Optional; with no listener, cancel only dismisses and logs nothing.
     */
    public void setListener(DataUsageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View alterView = inflater.inflate(R.layout.dialog_data_usage, container, false);
        TextView cancelButton = (TextView) alterView.findViewById(R.id.tv_cancel_button);
        Button okButton = (Button) alterView.findViewById(R.id.btn_ok_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ImageView icon = (ImageView) alterView.findViewById(R.id.package_icon);
        AppUtils.setRoundedBackground(icon, getContext(), R.xml.settings_icon, 40.0F);
        return alterView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_button:
                if (listener != null){
                    listener.onSkip();
                    FlurryEvents.logSkipGuidePermission("flurry.event_id.guide.skip_permission");
                    // Both flags default to false when the fragment has no arguments, for example
                    // when it was built with the plain constructor instead of newInstance.
                    boolean isDrawOverlayEnable = false;
                    boolean isDataUsageEnable = false;
                    if (getArguments() != null){
                        isDrawOverlayEnable = getArguments().getBoolean("drawOverallEnabled");
                        isDataUsageEnable = getArguments().getBoolean("dataUsageEnabled");
                    }
                    FlurryEvents.logGuidePermission("flurry.event_id.guide.permission", isDataUsageEnable, isDrawOverlayEnable);
                }
                dismiss();
                break;
            // OK only runs dismiss(). It sends no callback and no event.
            case R.id.btn_ok_button:
                dismiss();
                break;
        }
    }

    public interface DataUsageListener {
        /**
         * 执行skip操作
         */
        void onSkip();

    }
}
