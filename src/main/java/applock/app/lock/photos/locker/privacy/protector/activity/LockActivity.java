/*
 * Shows the lock screen for the app package passed in the "pkg" extra and closes itself once the
 * user unlocks. On each resume, onResume reads local settings and picks one unlock path: face
 * recognition through a remote bound service with a 4-second timeout, or a number or pattern lock
 * that can be paired with fingerprint. Fingerprint success and the cover view's own callback both
 * reach lockListener.onUnlocked, which posts events on EventBus and then either plays an exit
 * animation or finishes. onPause cancels fingerprint, unbinds the face service and hides the lock
 * views, so every resume starts authentication from scratch.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.data.FaceIdUnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.data.LabelHolder;
import applock.app.lock.photos.locker.privacy.protector.data.TextHolder;
import applock.app.lock.photos.locker.privacy.protector.data.UnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.manager.FaceIdManager;
import applock.app.lock.photos.locker.privacy.protector.manager.FingerprintAuthenticator;
import applock.app.lock.photos.locker.privacy.protector.manager.FingerprintChecker;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.LockCoverView;

import com.faceid.aidl.IFaceIdService;
import com.gplibs.magicsurfaceview.MagicUpdaterListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class LockActivity extends BaseDataActivity {
    /**
     * Main-thread handler used only to schedule and cancel timeoutTask; it is created in
     * initViews, which runs in onCreate before any resume.
     */
    public MainHandler handler;
    private FrameLayout contentFrame;
    private LockCoverView lockView;
    /**
     * Package of the locked app, taken from the "pkg" extra in onCreate and onNewIntent; it keeps
     * its previous value, or stays null, when an intent has no such extra, and is posted as-is.
     */
    private String lockedPkg;

    private FingerprintAuthenticator fingerprintHelper;
    private FingerprintCallback fingerprintCallback;

    /**
     * Non-null only while connected; it is cleared on disconnect and after a successful unbind,
     * which makes checkFaceIdUnlock relaunch and rebind on its next call.
     */
    private IFaceIdService faceIdService;
    /**
     * Set false when a face attempt starts and true when it times out, so a FaceIdUnlockedEvent
     * that arrives late no longer shows success.
     */
    private boolean unlocked;
    /**
     * Set true in onResume before binding so that unbindFaceId does its work once; unbindFaceId
     * clears it first, so later calls from the timeout and from onPause do nothing.
     */
    private boolean serviceBound;

    /**
     * Shared unlock outcome for the cover view and FingerprintCallback, so both lead to the same
     * events and the same exit.
     */
    private LockCoverView.LockCoverCallback lockListener = new LockCoverView.LockCoverCallback() {

        @Override
        public void onUnlocked() {
            // The package label is posted before the UnlockedEvent, so subscribers of
            // UnlockedEvent can already have the label.
            LabelHolder labelHolder = new LabelHolder();
            labelHolder.label = lockedPkg;
            EventBus.getDefault().post(labelHolder);
            EventBus.getDefault().post(new UnlockedEvent());
            // The "unlock_animation" setting defaults to false; when it is on, finish is delayed
            // until animationListener.onStop.
            if (lockView != null && SharedPrefsHelper.getLocalSettingPrefs(LockActivity.this).getBoolean("unlock_animation", false)) {
                lockView.playRandomEffect(animationListener);
            } else {
                finish();
            }
        }

        @Override
        public void onOverlayPermissionRequested() {
            finish();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Reads whether face id is still enabled on the remote side and saves that locally
            // before starting recognition, or falling back to the regular lock if it is off.
            faceIdService = IFaceIdService.Stub.asInterface(service);
            try {
                boolean plusModeEnabled = faceIdService.isFaceIdEnabled();
                FaceIdManager.savePlusMode(LockActivity.this, plusModeEnabled);
                // faceIdService is now set, so checkFaceIdUnlock takes its second branch and
                // either starts recognition or switches to the number or pattern lock.
                checkFaceIdUnlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            faceIdService = null;
        }
    };

    // Gives up on face recognition when it has not succeeded in time
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (lockView.faceIdView != null) {
                // Closes the current attempt before showing failure, so onEventMainThread ignores
                // any success that arrives afterwards.
                unlocked = true;
                if (lockView.faceIdView != null) {
                    lockView.faceIdView.showFail();
                }
                // Also cancels the timeout and stops recognition on the service.
                unbindFaceId();
            }
        }
    };

    /**
     * Binds to another package's service through an explicit component; BIND_AUTO_CREATE creates
     * the service if it is not running. Any exception is swallowed, which leaves faceIdService
     * null and the face view waiting until the timeout.
     */
    private void bindFaceIdService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.applock.faceid", "com.applock.faceid.service.FaceIdRemoteService"));
            context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the cover view inside fr_content and reserves 210 dp for its ad container. The
     * fingerprint callback is created only when FingerprintChecker.isMarshmallowOrAbove() is true;
     * otherwise it stays null and startFingerprint does nothing.
     */
    private void initViews() {
        contentFrame = findViewById(R.id.fr_content);
        lockView = new LockCoverView(this);
        lockView.setCallback(lockListener);
        contentFrame.addView(lockView.getCoverView());
        lockView.setAdContainerHeight(AppUtils.dpToPx(this, 210));
        handler = new MainHandler(this);
        if (FingerprintChecker.isMarshmallowOrAbove()) {
            fingerprintCallback = new FingerprintCallback(this);
        }
    }

    private void startFingerprint() {
        if (FingerprintChecker.isMarshmallowOrAbove() && fingerprintCallback != null) {
            // The authenticator is created lazily once and reused on every resume.
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthenticator(this);
            }
            fingerprintHelper.startAuthentication(this, fingerprintCallback);
        }
    }

    /**
     * Works in two phases. With no service, it launches the other app's activity and then binds,
     * and onServiceConnected calls back here. With a service, it starts recognition if face id is
     * still enabled; if not, it saves plus mode off, hides the face view and shows the number lock
     * for mode 1 or the pattern lock for mode 0, while other mode values leave the views as they
     * are.
     */
    private void checkFaceIdUnlock() {

        if (faceIdService == null) {
            // Wake up the face id app before binding to its service
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName comp = new ComponentName("com.applock.faceid", "com.applock.faceid.activity.BlankActivity");
                intent.setClassName(comp.getPackageName(), comp.getClassName());
                // Needed because the activity is started from the application context rather than
                // from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {

            }
            bindFaceIdService(this);
        } else {
            try {
                boolean plusModeEnabled = faceIdService.isFaceIdEnabled();
                if (plusModeEnabled) {
                    faceIdService.startRecognition();
                } else {
                    // Face id is no longer available, fall back to the regular lock
                    FaceIdManager.savePlusMode(this, false);
                    if (lockView.faceIdView != null) {
                        lockView.faceIdView.setVisibility(View.GONE);
                    }
                    // Defaults to 0, so the pattern lock is used when no mode was ever saved.
                    int lockMode = SharedPrefsHelper.getLocalSettingPrefs(this).getInt("locker_setting_locker_mode", 0);
                    if (1 == lockMode) {
                        lockView.showNumberLock();
                    } else if (lockMode == 0) {
                        lockView.showPatternLock();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startTimeout() {
        try {
            // Gives face recognition 4000 ms before timeoutTask shows failure and unbinds.
            handler.postDelayed(timeoutTask, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimeout() {
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the optional unlock animation: the content frame is hidden while the effect runs, and
     * when it stops the surface is released and hidden before the activity finishes.
     */
    private MagicUpdaterListener animationListener = new MagicUpdaterListener() {
        @Override
        public void onStart() {
            if (contentFrame != null) {
                contentFrame.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStop() {
            if (lockView != null && lockView.getMagicSurfaceView() != null) {
                lockView.getMagicSurfaceView().release();
            }
            if (lockView != null) {
                lockView.getMagicSurfaceView().setVisibility(View.GONE);
            }
            finish();
        }
    };

    /**
     * The order is to cancel the timeout, stop recognition and then unbind; faceIdService is
     * cleared only if unbindService does not throw.
     */
    private void unbindFaceId() {
        if (serviceBound) {
            serviceBound = false;
            cancelTimeout();
            if (faceIdService != null) {
                try {
                    faceIdService.stopRecognition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(serviceConnection);
                faceIdService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {

    }

    public void cancelFingerprint() {
        if (fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        if (getIntent().hasExtra("pkg")) {
            lockedPkg = getIntent().getStringExtra("pkg");
        }
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Each step is wrapped separately so that a failed unregister does not skip
        // lockView.destroy.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        try {
            lockView.destroy();
        } catch (Exception e) {

        }
    }

    /**
     * Acts only while the attempt is still open, which means the timeout has not fired; cancelling
     * the timeout keeps the fail state from replacing the success state.
     */
    public void onEventMainThread(FaceIdUnlockedEvent event) {
        if (!unlocked) {
            cancelTimeout();
            if (lockView.faceIdView != null) {
                lockView.faceIdView.showSuccess();
            }
        }
    }

    public void onEventMainThread(LockCoverView.EmailResult result) {
        lockView.showEmailResult(result.result);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; the onResume that follows then posts
        // the updated package and rebuilds the lock.
        setIntent(intent);
        if (getIntent().hasExtra("pkg")) {
            lockedPkg = getIntent().getStringExtra("pkg");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelFingerprint();
        unbindFaceId();
        lockView.hideLockViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        TextHolder event = new TextHolder();
        event.text = lockedPkg;
        EventBus.getDefault().post(event);
        lockView.initButtonStyle();
        lockView.updateTopContentVisibility();
        int plusMode = SharedPrefsHelper.getLocalSettingPrefs(this).getInt("locker_setting_plus_mode", 2);
        int lockMode = SharedPrefsHelper.getLocalSettingPrefs(this).getInt("locker_setting_locker_mode", 0);
        if (FaceIdManager.isFaceIdPlusModeEnabled(this)) {
            // Must be set before checkFaceIdUnlock binds, or unbindFaceId would skip the unbind.
            serviceBound = true;
            unlocked = false;
            lockView.setFingerprintVisible(false);
            lockView.showFaceId();
            lockView.faceIdView.startScanAnimation();
            checkFaceIdUnlock();
            startTimeout();
        } else if (1 == lockMode) {
            lockView.showNumberLock();
            if (plusMode == 1) {
                lockView.setFingerprintVisible(true);
                startFingerprint();
            } else {
                lockView.setFingerprintVisible(false);
            }
        } else if (lockMode == 0) {
            lockView.showPatternLock();
            if (plusMode == 1) {
                lockView.setFingerprintVisible(true);
                startFingerprint();
            } else {
                lockView.setFingerprintVisible(false);
            }
        }
        lockView.showAppInfo(lockedPkg);
        // Posting defers showCover until onResume has returned and the messages already queued on
        // the view have run.
        lockView.getCoverView().post(new Runnable() {
            @Override
            public void run() {
                lockView.showCover();
            }
        });
        FlurryEvents.logLockActivityType();
    }

    /**
     * Holds the activity only weakly and adds no message handling of its own; it serves as the
     * target for timeoutTask.
     */
    public static class MainHandler extends Handler {
        private WeakReference<LockActivity> activityRef;

        MainHandler(LockActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * The weak reference keeps a pending authentication from holding a closed activity. Each
     * callback is skipped once the activity is gone or finishing; a mismatch shows a message, and
     * a success goes through lockListener.onUnlocked like any other unlock.
     */
    @SuppressLint("NewApi")
    public static class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        private WeakReference<LockActivity> activityRef;

        public FingerprintCallback(LockActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            LockActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.lockView != null) {
                activity.lockView.showFingerprintMismatch();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            LockActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.lockListener != null) {
                activity.lockListener.onUnlocked();
            }
        }
    }
}
