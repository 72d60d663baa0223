/*
 * Manages a full-screen lock overlay window that WindowManager adds over other apps. Based on
 * stored settings, it uses a face ID check through a bound remote AIDL service, or a number or
 * pattern lock with an optional fingerprint activity. showLockScreen sets up the cover view, adds
 * the window and fades it in. Unlocks arrive from the cover view callback and from EventBus
 * fingerprint and face events, and end in dismissLockScreen or handleUnlock, which release the
 * face service and take the window down by animation. The shared overlayShown flag is set after
 * the window is added and cleared when it is removed, and it keeps showLockScreen from adding the
 * view twice. The constructor registers with EventBus, and destroy unregisters and removes the
 * window.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import applock.app.lock.photos.locker.privacy.protector.activity.FingerprintDriverActivity;
import applock.app.lock.photos.locker.privacy.protector.data.FaceIdUnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.data.LabelHolder;
import applock.app.lock.photos.locker.privacy.protector.data.TextHolder;
import applock.app.lock.photos.locker.privacy.protector.data.UnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.BaseDataReporter;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.LockCoverView;

import com.faceid.aidl.IFaceIdService;
import com.gplibs.magicsurfaceview.MagicUpdaterListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Shows the lock overlay window on top of locked apps.
 */
public class LockScreenManager {

    /**
     * Context used for preferences, service binding and starting activities; when it is an
     * AppLockerRemoteService, showLockScreen also triggers its stat reporter.
     */
    public Context context;
    private WindowManager windowManager;
    /**
     * Built once by createLayoutParams and reused for every addView of the cover.
     */
    private WindowManager.LayoutParams
            layoutParams;
    /**
     * One cover view reused across every show and dismiss; its cover view is the window content
     * that the animators fade and that removal targets.
     */
    private LockCoverView lockView;

    /**
     * Package passed to the last showLockScreen that got past its guard; dismissLockScreen posts
     * it in a LabelHolder, and it is null until the first show.
     */
    private String lockedPackage;

    /**
     * True between a successful addView and the removal of the cover window; guards showLockScreen
     * against adding the view twice and dismissLockScreen against animating a window that is not
     * up.
     */
    private boolean overlayShown;
    /**
     * Posts and cancels the face ID timeout; created in initViews on the constructing thread's
     * looper, so the timeout runs on that thread.
     */
    private LockHandler handler;
    /**
     * After this many milliseconds the timeout runnable shows the face failure and releases the
     * service.
     */
    private static final long TIMEOUT_MS = 4000L;

    /**
     * Each animator is built lazily on first use and reused afterwards, so its listener is
     * attached only once.
     */
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeOutQuickAnimator;

    // ============================================================
    // FaceID remote service (AIDL)
    // ============================================================
    private IFaceIdService faceService;
    /** True while the FaceID service is bound for the current lock screen */
    private boolean faceVerifying;
    /** Set once the FaceID timeout has fired */
    private boolean faceTimedOut;

    /**
     * Binding callbacks run on the main thread; disconnection only drops the stub, and
     * faceVerifying keeps its value so releaseFaceService still unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Called on the first bind, so verification starts here, through showFaceOrLockView now
            // that the service is set: it falls back to the configured lock if face ID is off. The
            // reported enabled state is stored as the plus mode every time.
            faceService = IFaceIdService.Stub.asInterface(service);
            try {
                // If the remote call throws, the plus mode is not saved and no lock is shown from
                // here; the exception is only printed.
                boolean enabled = faceService.isFaceIdEnabled();
                FaceIdManager.savePlusMode(context, enabled);
                showFaceOrLockView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            faceService = null;
        }
    };

    // ============================================================
    // FaceID timeout: gives up on the face service after 4 s
    // ============================================================
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the face view exists; setting faceTimedOut makes any later
            // FaceIdUnlockedEvent be ignored.
            if (lockView.faceIdView != null) {
                faceTimedOut = true;
                if (lockView.faceIdView != null) {
                    lockView.faceIdView.showFail();
                }
                // Stops recognition and unbinds only if faceVerifying is still set; if
                // verification was already released, this call does nothing.
                releaseFaceService();
            }
        }
    };
    // ============================================================

    public LockScreenManager(Context context) {
        // Views and handler are created before EventBus registration, so an event delivered right
        // after registering finds lockView and handler set.
        this.context = context;
        initViews();
        EventBus.getDefault().register(this);
    }

    // ============================================================
    // FaceID remote service (AIDL)
    // ============================================================
    private void bindFaceService(Context ctx) {
        try {
            // Explicit component intent for the external face service; BIND_AUTO_CREATE creates
            // the service if needed, and onServiceConnected then continues the flow. A bind
            // failure is swallowed, leaving faceService null, so only the timeout ends the face
            // check by showing failure.
            Intent intent = new Intent();
            intent.setComponent(new android.content.ComponentName(
                    "com.applock.faceid", "com.applock.faceid.service.FaceIdRemoteService"
            ));
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Works in two phases. With no service yet, it launches a blank activity of the face package
     * and binds, and onServiceConnected calls this method again once the stub is set. With a
     * service, it either starts recognition or falls back to the configured lock.
     */
    private void showFaceOrLockView() {
        if (faceService == null) {
            try {
                Intent launch = new Intent("android.intent.action.VIEW");
                launch.setClassName("com.applock.faceid", "com.applock.faceid.activity.BlankActivity");
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the application context with FLAG_ACTIVITY_NEW_TASK, which a
                // non-activity context requires; a failure to start is ignored and binding still
                // goes ahead.
                context.getApplicationContext().startActivity(launch);
            } catch (Exception e) {
            }
            bindFaceService(context);
        } else {
            try {
                boolean enabled = faceService.isFaceIdEnabled();
                if (enabled) {
                    faceService.startRecognition();
                } else {
                    // FaceID unavailable: fall back to the configured lock
                    FaceIdManager.savePlusMode(context, false);
                    if (lockView.faceIdView != null) {
                        lockView.faceIdView.setVisibility(View.GONE);
                    }
                    // Same key and default as showLockScreen: 1 shows the number lock, 0 or a
                    // missing key shows the pattern lock, and any other value shows no lock, with
                    // the face view hidden.
                    int lockMode = SharedPrefsHelper.getLocalSettingPrefs(context).
                            getInt("locker_setting_locker_mode", 0);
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

    private void scheduleTimeout() {
        try {
            // Posts the same runnable instance that cancelTimeout removes, since removeCallbacks
            // matches by identity; calling this twice without a cancel queues two runs.
            handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimeout() {
        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * faceVerifying is cleared first, so the timeout, handleUnlock and dismissLockScreen can all
     * call this, and only the first call stops recognition and unbinds.
     */
    private void releaseFaceService() {
        if (faceVerifying) {
            faceVerifying = false;
            cancelTimeout();
            if (faceService != null) {
                try {
                    faceService.stopRecognition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // for example after a failed bind; that is caught, and faceService then keeps its
                // value because the null assignment is skipped.
                context.unbindService(serviceConnection);
                faceService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // ============================================================

    // create layout params
    private void createLayoutParams() {
        int windowType = 0;
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Matches the parent in both dimensions with a translucent pixel format, so the cover's
        // alpha animations show what is beneath.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType, 0x00060420, PixelFormat.TRANSLUCENT);
        // Keeps the overlay in portrait whatever orientation the app below uses.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    // ============================================================
    // Animation: 400ms fade-in on show
    // ============================================================
    private void fadeInView() {
        try {
            if (fadeInAnimator == null) {
                // Starts from half opacity rather than zero, so the cover is partly visible at
                // once; the animator stays bound to the cover view returned at its creation and is
                // reused on every show.
                fadeInAnimator = ObjectAnimator.ofFloat(lockView.getCoverView(), "alpha", 0.5f, 1f);
            }
            fadeInAnimator.setDuration(400L);
            fadeInAnimator.start();
        } catch (Exception e) {
            // ignore
        }
    }

    // ============================================================
    // Animation: 400ms fade-out on dismiss
    // ============================================================
    private void fadeOutAndRemove() {
        try {
            if (fadeOutAnimator == null) {
                fadeOutAnimator = ObjectAnimator.ofFloat(lockView.getCoverView(), "alpha", 1f, 0f);
                // Both end and cancel remove the window, so a cancelled fade still takes the cover
                // down; removeViewImmediate throws if the view is not attached, which is swallowed
                // and leaves overlayShown unchanged.
                fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (windowManager != null) {
                            try {
                                windowManager.removeViewImmediate(lockView.getCoverView());
                                overlayShown = false;
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (windowManager != null) {
                            try {
                                windowManager.removeViewImmediate(lockView.getCoverView());
                                overlayShown = false;
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                });
            }
            fadeOutAnimator.setDuration(400L);
            // Any failure while building or starting the fade is swallowed, and the window then
            // stays up with overlayShown still true.
            fadeOutAnimator.start();
        } catch (Exception e) {
            // ignore
        }
    }

    // ============================================================
    // Fast fade-out (200ms)
    // ============================================================
    private void fadeOutQuickly() {
        try {
            if (fadeOutQuickAnimator == null) {
                fadeOutQuickAnimator = ObjectAnimator.ofFloat(lockView.getCoverView(), "alpha", 1f, 0f);
                // Same removal listener as the 400 ms fade-out; only the duration differs.
                fadeOutQuickAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (windowManager != null) {
                            try {
                                windowManager.removeViewImmediate(lockView.getCoverView());
                                overlayShown = false;
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (windowManager != null) {
                            try {
                                windowManager.removeViewImmediate(lockView.getCoverView());
                                overlayShown = false;
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                });
            }
            // Half the dismiss duration; used by handleUnlock.
            fadeOutQuickAnimator.setDuration(200L);
            fadeOutQuickAnimator.start();
        } catch (Exception e) {
            // ignore
        }
    }

    // init views
    public void initViews() {
        // Uses the application context's window manager, so the overlay is not tied to an
        // activity's window token.
        windowManager = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        createLayoutParams();
        lockView = new LockCoverView(context);
        // Routes unlock and overlay-permission requests from the cover view back to this manager.
        lockView.setCallback(lockViewListener);

        // A Handler built without an explicit Looper binds to the current thread's looper and
        // throws if that thread has none, so initViews must run on a looper thread.
        handler = new LockHandler(this);
    }

    // ============================================================
    // show fullscreen lock screen
    // ============================================================
    public void showLockScreen(String packageName) {
        // Repeated calls while the cover is up are ignored, even for another package, and
        // lockedPackage keeps the first one.
        if (!overlayShown) {
            lockedPackage = packageName;
            TextHolder textHolder = new TextHolder();
            textHolder.text = packageName;
            EventBus.getDefault().post(textHolder);
            lockView.onResume();

            lockView.initButtonStyle();

            // Plus mode 1 starts the fingerprint driver
            boolean plusModeEnabled = SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_plus_mode", 2) == 1;
            int lockMode = SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_locker_mode", 0);

            // The face branch takes priority over both lock modes; the fingerprint is hidden, and
            // a lock for lockMode appears only if showFaceOrLockView later finds face ID off.
            if (FaceIdManager.isFaceIdPlusModeEnabled(context)) {
                // ============================================================
                // FaceID: show the face view, contact the face service
                // and start the 4 s timeout
                // ============================================================
                faceVerifying = true;
                // faceVerifying, set just above, and this reset flag must be in place before the
                // service call and the timeout, because releaseFaceService and the
                // FaceIdUnlockedEvent handler check them.
                faceTimedOut = false;
                lockView.setFingerprintVisible(false);
                lockView.showFaceId();
                lockView.faceIdView.startScanAnimation();
                showFaceOrLockView();
                scheduleTimeout();
            } else if (1 == lockMode) {
                lockView.showNumberLock();
                if (plusModeEnabled) {
                    Intent fingerprintIntent = new Intent(context, FingerprintDriverActivity.class);
                    fingerprintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the
                    // fingerprint activity, and send() starts it at once; NEW_TASK is set because
                    // the context need not be an activity.
                    PendingIntent fingerprintPending = PendingIntent.getActivity(context, 2, fingerprintIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        fingerprintPending.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    lockView.setFingerprintVisible(true);
                } else {
                    lockView.setFingerprintVisible(false);
                }
            } else if (lockMode == 0) {
                // Same fingerprint handling as the number branch. Lock mode values other than 0
                // and 1 show neither lock, only the app info.
                lockView.showPatternLock();
                if (plusModeEnabled) {
                    Intent fingerprintIntent = new Intent(context, FingerprintDriverActivity.class);
                    fingerprintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent fingerprintPending = PendingIntent.getActivity(context, 2, fingerprintIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        fingerprintPending.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                    lockView.setFingerprintVisible(true);
                } else {
                    lockView.setFingerprintVisible(false);
                }
            }

            lockView.showAppInfo(packageName);
            try {
                // overlayShown becomes true only after addView succeeds; if addView throws, it
                // stays false and the next showLockScreen tries again.
                windowManager.addView(lockView.getCoverView(), layoutParams);
                fadeInView();
                overlayShown = true;
                // Posted to the cover view's queue, so showCover runs after addView has attached
                // the view.
                lockView.getCoverView().post(new Runnable() {
                    @Override
                    public void run() {
                        lockView.showCover();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only a service context carries the stat reporter; the cast is guarded and any
                // failure is ignored.
                if (context instanceof AppLockerRemoteService) {
                    ((AppLockerRemoteService) context).getStatReporter().reportIfNeeded();
                }
            } catch (Exception e) {
                // ignore
            }
            // These reports run on every show that passes the overlayShown guard, even when
            // addView failed.
            BaseDataReporter.reportBaseDataOnce(context);
            FlurryEvents.logLockWindowType();
        }
    }

    // ============================================================
    // lock manager handler
    // ============================================================
    public static class LockHandler extends Handler {

        /**
         * Weak reference, so queued callbacks do not keep the manager alive; handleMessage adds
         * nothing to the base class, and the handler here only carries the face timeout runnable.
         */
        private WeakReference<LockScreenManager> controllerRef;

        LockHandler(LockScreenManager controller) {
            controllerRef = new WeakReference<>(controller);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    // ============================================================
    // Unlock with the fast fade-out
    // ============================================================
    public void handleUnlock() {
        // Closes the fingerprint activity through EventBus; unlike dismissLockScreen, it posts no
        // LabelHolder and fades without checking overlayShown.
        EventBus.getDefault().post(new FingerprintDriverActivity.FinishEvent());
        releaseFaceService();
        lockView.release();
        lockView.hideLockViews();
        // If the cover is not attached, the fade's listener finds nothing to remove and the
        // exception is swallowed.
        fadeOutQuickly();
    }

    // ============================================================
    // Dismiss lock screen (animation or fade)
    // ============================================================
    public void dismissLockScreen() {
        // Carries the package from the last shown lock, or null if none was shown.
        LabelHolder labelHolder = new LabelHolder();
        labelHolder.label = lockedPackage;
        EventBus.getDefault().post(labelHolder);
        EventBus.getDefault().post(new FingerprintDriverActivity.FinishEvent());
        releaseFaceService();
        lockView.release();
        lockView.hideLockViews();
        // When the cover is not up, only the cleanup above runs. Otherwise the unlock_animation
        // preference, false by default, selects the random surface effect, whose listener removes
        // the window; if it is off, the 400 ms fade-out removes it.
        if (overlayShown) {
            if (lockView != null && SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("unlock_animation", false)) {
                lockView.playRandomEffect(unlockAnimationListener);
            } else {
                fadeOutAndRemove();
            }
        }
    }

    // ============================================================
    // Unlock animation listener
    // ============================================================
    private MagicUpdaterListener unlockAnimationListener = new MagicUpdaterListener() {
        @Override
        public void onStart() {
            // Hides the cover's root view while the effect plays in its place.
            if (lockView.getRootView() != null) {
                lockView.getRootView().setVisibility(View.INVISIBLE);
            }
        }
        @Override
        public void onStop() {
            // Releases and hides the effect surface, then removes the cover window; if removal
            // fails, the error is printed and overlayShown stays true, which blocks the next
            // showLockScreen.
            if (lockView != null && lockView.getMagicSurfaceView() != null) {
                lockView.getMagicSurfaceView().release();
            }
            if (null != lockView && null != lockView.getMagicSurfaceView()) {
                lockView.getMagicSurfaceView().setVisibility(View.GONE);
            }
            if (windowManager != null) {
                try {
                    windowManager.removeViewImmediate(lockView.getCoverView());
                    overlayShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Each step has its own try, so one failure does not skip the rest; unbindService throws when
     * nothing is bound, and that is swallowed here. After this, the EventBus handlers receive no
     * more events.
     */
    public void destroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        try {
            if (overlayShown) {
                windowManager.removeViewImmediate(lockView.getCoverView());
                overlayShown = false;
            }
        } catch (Exception e) {
        }
        try {
            lockView.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread, whatever thread
     * posted. A fingerprint failure only updates the view, and the lock stays up.
     */
    public void onEventMainThread(FingerprintDriverActivity.AuthFailedEvent e) {
        lockView.showFingerprintMismatch();
    }

    /**
     * A fingerprint success goes through the full dismissal, including the LabelHolder post.
     */
    public void onEventMainThread(FingerprintDriverActivity.AuthSucceededEvent e) {
        dismissLockScreen();
    }

    // ============================================================
    // FaceID result before the timeout: cancel the timeout
    // ============================================================
    public void onEventMainThread(FaceIdUnlockedEvent event) {
        // Results arriving while faceTimedOut is set are ignored, and the pending timeout is left
        // alone. So are results while this overlay is not up waiting for a face (LockActivity's).
        if (!faceTimedOut && overlayShown && faceVerifying) {
            // Cancelling keeps the timeout from turning this success into a failure; the face
            // service stays bound until handleUnlock or dismissLockScreen releases it.
            cancelTimeout();
            if (lockView.faceIdView != null) {
                lockView.faceIdView.showSuccess();
            }
        }
    }

    // ============================================================
    // lock cover view listener
    // ============================================================
    private LockCoverView.LockCoverCallback lockViewListener = new LockCoverView.LockCoverCallback() {
        @Override
        public void onUnlocked() {
            // Dismissal starts before UnlockedEvent is posted, so subscribers see the event after
            // the cover has begun to go away.
            dismissLockScreen();
            EventBus.getDefault().post(new UnlockedEvent());
        }
        @Override
        public void onOverlayPermissionRequested() {
            // The cover goes with the fast fade-out instead of dismissLockScreen, so the
            // overlay-permission screen it opened can be seen.
            handleUnlock();
        }
    };

    public void onEventMainThread(LockCoverView.EmailResult e) {
        // Passes the event's result field to the cover view for display.
        lockView.showEmailResult(e.result);
    }
}
