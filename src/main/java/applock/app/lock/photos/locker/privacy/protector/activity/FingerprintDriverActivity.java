/*
 * Listens for a fingerprint while it is open and reports the outcome on the EventBus as
 * AuthSucceededEvent or AuthFailedEvent. Listening starts in onCreate and again on each new
 * intent, only on Marshmallow or above. It stops on FinishEvent or in onDestroy. AuthCallback
 * holds the activity weakly and posts only while the activity exists and is not finishing, and
 * success also closes the screen. A touch anywhere ends it.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MotionEvent;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.manager.FingerprintAuthenticator;
import applock.app.lock.photos.locker.privacy.protector.manager.FingerprintChecker;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class FingerprintDriverActivity extends BaseDataActivity {

    private FingerprintAuthenticator fingerprintHelper;
    /**
     * Created only on Marshmallow or above; while it is null, startListening() does nothing.
     */
    private AuthCallback authCallback;

    private void startListening() {
        if (FingerprintChecker.isMarshmallowOrAbove()) {
            if (authCallback == null) return;
            // Built lazily because stopListening() discards it; the next startListening() then
            // creates a fresh authenticator.
            if (fingerprintHelper == null)
                fingerprintHelper = new FingerprintAuthenticator(this);
            fingerprintHelper.startAuthentication(this, authCallback);
        }
    }

    public void stopListening() {
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
            // Nulled so a later start builds a new authenticator instead of reusing the cancelled
            // one.
            fingerprintHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_driver);
        EventBus.getDefault().register(this);
        if (FingerprintChecker.isMarshmallowOrAbove()) {
            authCallback = new AuthCallback(this);
        }
        startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling are wrapped separately, so a failure in one neither skips
        // the other nor breaks teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        try {
            stopListening();
        } catch (Exception e) {
        }
    }

    /**
     * EventBus calls this on the main thread whenever a FinishEvent is posted; the sensor is
     * released before the screen closes.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FinishEvent event) {
        stopListening();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance restarts authentication each time it receives a new intent.
        startListening();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the screen; the event is still passed on to the superclass.
        finish();
        return super.onTouchEvent(event);
    }


    /**
     * Posted elsewhere to close this screen; it carries no data.
     */
    public static class FinishEvent {
    }

    @SuppressLint("NewApi")
    public static class AuthCallback extends FingerprintManager.AuthenticationCallback {

        /**
         * Weak so a pending fingerprint callback does not hold a destroyed activity in memory.
         */
        private WeakReference<FingerprintDriverActivity> activityRef;

        public AuthCallback(FingerprintDriverActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            FingerprintDriverActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // A failed read only reports the failure; the screen stays open for another try.
                EventBus.getDefault().post(new AuthFailedEvent());
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            FingerprintDriverActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The result is posted before finish(), so subscribers hear it while the screen
                // closes.
                EventBus.getDefault().post(new AuthSucceededEvent());
                activity.finish();
            }
        }
    }

    public static class AuthFailedEvent {
    }

    public static class AuthSucceededEvent {
    }
}
