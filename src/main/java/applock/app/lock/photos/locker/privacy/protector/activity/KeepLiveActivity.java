package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * One-pixel, transparent keep-alive screen. KeepLiveManager starts it when the screen goes off,
 * so the app counts as having a visible activity, and finishes it through instance when the screen
 * comes back on. Its window is 1x1 at the top-left corner and shows nothing; AppLockManager never
 * locks it. The manifest gives it TranslucentTheme (translucent, no title).
 */
public class KeepLiveActivity extends Activity {

    /**
     * The running instance, set in onCreate and cleared in onDestroy; null while none is shown.
     */
    public static KeepLiveActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
    }
}
