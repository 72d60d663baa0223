package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Hint screen shown over the system notification-access settings page, started by
 * MessageProtectionActivity (PendingIntent, request code 7) 500 ms after it opens that page. A small
 * panel at the bottom tells the user to turn on notification access for this app; a tap anywhere,
 * or on its button, closes it and leaves the settings page in front. AppLockManager never locks
 * this screen. Its views are built in code.
 */
public class NotifitionPermissionGuideActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        // The dimmed root takes taps anywhere on screen
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(this);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        panel.setOnClickListener(this);

        TextView tipText = new TextView(this);
        tipText.setTextColor(Color.BLACK);
        tipText.setTextSize(16);
        tipText.setText("Find \"" + getApplicationInfo().loadLabel(getPackageManager())
                + "\" in the list and turn on notification access, so it can hide the notifications of the apps you choose.");
        panel.addView(tipText);

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = padding / 2;
        panel.addView(okButton, buttonParams);

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        panelParams.setMargins(padding, padding, padding, padding);
        root.addView(panel, panelParams);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
