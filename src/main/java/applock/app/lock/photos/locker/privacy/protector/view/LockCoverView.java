/*
 * Runs an Android lock-screen cover: it inflates one cover layout, paints a static image or a
 * looping video behind it, and unlocks through a pattern, a four-digit number pad or a face view,
 * calling LockCoverCallback.onUnlocked when the input equals the stored "locker_password"
 * preference. A host calls initButtonStyle before showPatternLock or showNumberLock, because both
 * read buttonStyle, and calls showCover each time the cover appears so the wallpaper type is read
 * again. onResume and onPause switch ad handling on and off through adEnabled; ads are requested
 * from an ordered source list, and each load failure while enabled moves on to the next position.
 * Password recovery mails the stored secret on a worker thread and posts an EmailResult on
 * EventBus, whose code showEmailResult turns into status text. playRandomEffect renders one of
 * several surface transitions over the cover view.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.event.SoundStateChangedEvent;
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.EmailSender;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.util.effect.FadeEffect;
import applock.app.lock.photos.locker.privacy.protector.util.effect.PulseEffect;
import applock.app.lock.photos.locker.privacy.protector.util.effect.RippleEffect;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordDotText;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordView;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;
import applock.app.lock.photos.locker.privacy.protector.util.video.LiveWallpaperPlayer;
import applock.app.lock.photos.locker.privacy.protector.util.video.SurfaceViewSink;
import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;
import applock.app.lock.photos.locker.privacy.protector.view.theme.number.NumberStyle1;
import applock.app.lock.photos.locker.privacy.protector.view.theme.number.NumberStyle2;
import applock.app.lock.photos.locker.privacy.protector.view.theme.number.NumberStyle3;
import applock.app.lock.photos.locker.privacy.protector.view.theme.number.NumberStyle4;
import applock.app.lock.photos.locker.privacy.protector.view.theme.number.NumberStyleDefault;
import applock.app.lock.photos.locker.privacy.protector.view.theme.pattern.PatternStyle1;
import applock.app.lock.photos.locker.privacy.protector.view.theme.pattern.PatternStyle2;
import applock.app.lock.photos.locker.privacy.protector.view.theme.pattern.PatternStyle3;
import applock.app.lock.photos.locker.privacy.protector.view.theme.pattern.PatternStyle4;
import applock.app.lock.photos.locker.privacy.protector.view.theme.pattern.PatternStyleDefault;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.gplibs.magicsurfaceview.MagicMultiSurface;
import com.gplibs.magicsurfaceview.MagicSurface;
import com.gplibs.magicsurfaceview.MagicSurfaceView;
import com.gplibs.magicsurfaceview.MagicUpdaterListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for its own buttons and the key listener for the cover root. Its
 * state lives in fields, so one instance keeps serving the same cover view across repeated
 * showCover and hideLockViews cycles.
 */
public class LockCoverView implements View.OnClickListener, View.OnKeyListener {
    private Context context;

    /**
     * Root of the inflated cover layout, created once in initView and handed out by getCoverView;
     * the transition effects render a copy of this view.
     */
    private View coverView;

    /**
     * Shows the static wallpaper; with a live wallpaper it stays hidden until an unlock effect
     * puts the grabbed video frame or the default background in it.
     */
    private ImageView bgImage;

    private View rootView;

    /**
     * Parent for the lazily inflated pattern and number layouts and for the face view, which is
     * inserted at index 0.
     */
    private LinearLayout lockContainer;

    private View topContent;

    /**
     * Shows whether video sound is on; updateSoundIcon and the sound click handler keep it matched
     * to the saved voice state.
     */
    private ImageView soundIcon;

    /**
     * The main label and its shadow copy always get the same fingerprint status string; only the
     * main label changes colour.
     */
    private TextView modeText;
    private TextView shadowModeText;

    private View fingerprintLayout;

    /**
     * Stays null until showPatternLock first inflates the pattern layout.
     */
    private PatternView patternView;

    /**
     * Stays null until showNumberLock first inflates the number layout; passwordDots is created at
     * the same time.
     */
    private PasswordView passwordView;

    /**
     * Displays the entered digits, at most four, as set by updatePasswordDots.
     */
    private PasswordDotText passwordDots;

    /**
     * Panel holding the spinner, the success or failure images and the status text of a recovery
     * email.
     */
    private View emailLayout;

    /**
     * Created on demand in startLiveWallpaper and nulled by release, so the next live start after
     * a release builds a new player on liveView.
     */
    private LiveWallpaperPlayer liveWallpaper;

    private MagicSurfaceView magicSurfaceView;

    private RelativeLayout playerContainer;

    /**
     * Video surface; it is z-ordered on top in initView, so its visibility decides whether the
     * video or bgImage is seen.
     */
    private SurfaceView liveView;

    /**
     * Written by the frame-grab thread in startLiveWallpaper and read on the UI thread by the
     * effect methods, hence volatile; while null the effects fall back to the default background
     * drawable.
     */
    private volatile Bitmap frameBitmap;
    /**
     * Shared menu animations; every caller sets the duration to 200 ms right before starting one.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Used by showToast as the general in-cover toast, not only for the missing-email message.
     */
    private TextView emailAddrToast;
    private View settingLayout;
    private TextView bottomAppName;
    private View soundLayout;
    /**
     * Settings preferences, read for the lock mode, the stored password and the recovery email
     * address.
     */
    private SharedPreferences prefs;
    /**
     * Receives unlock and overlay-permission events; unlock paths check it for null, but the
     * overlay banner click calls it directly, so it must be set before that banner can be tapped.
     */
    private LockCoverCallback callback;
    /**
     * Listener handed to playRandomEffect; each effect method attaches it to the effect it builds.
     */
    private MagicUpdaterListener surfaceEffect;
    /**
     * Path of the static wallpaper last decoded into bgImage, so an unchanged path is not decoded
     * again; startLiveWallpaper resets it to empty, which forces a reload when a static wallpaper
     * returns.
     */
    private String currentWallpaperPath;
    /**
     * Set only by initButtonStyle; showPatternLock and showNumberLock dereference it without a
     * null check.
     */
    private ThemeResources buttonStyle;
    /**
     * Created the first time showFaceId runs; the lock show methods hide it and pause its scan
     * animation.
     */
    public FaceIdView faceIdView;
    /**
     * Captured by showCover; the effect methods and hideLockViews compare it with "live_type" to
     * decide whether the video needs handling.
     */
    private String wallpaperType;

    /**
     * Bridges the face view to the rest of the cover: a match unlocks, and the switch request
     * falls back to the configured lock.
     */
    private FaceIdView.UnlockListener faceIdListener = new FaceIdView.UnlockListener() {
        @Override
        public void onUnlockSucceeded() {
            if(null != callback){
                callback.onUnlocked();
            }
        }

        // Hides the face view and shows the lock matching the saved mode: 1 gives the number pad,
        // 0 the pattern; any other stored value leaves neither shown.
        @Override
        public void onSwitchToPassword() {
            if(null != faceIdView){
                faceIdView.setVisibility(View.GONE);
            }
            // Same key and default as initButtonStyle and sendEmailAsync, so an unset mode counts
            // as pattern mode.
            int lockMode = prefs.getInt("locker_setting_locker_mode", 0);
            if(1 == lockMode) {
                showNumberLock();
            }else if(0 == lockMode){
                showPatternLock();
            }
        }
    };

    /**
     * The settings preferences are fetched once here and kept for the instance; initView runs
     * right away, so getCoverView returns the inflated root immediately after construction.
     */
    public LockCoverView(Context context) {
        this.context = context;
        prefs = SharedPrefsHelper.getLocalSettingPrefs(this.context);
        initView();
    }

    /**
     * Stops and drops the video player and recycles the grabbed frame; each step is guarded, so
     * calling it again does nothing further.
     */
    public void release() {
        if (liveWallpaper != null) {
            liveWallpaper.stop();
            liveWallpaper = null;
        }
        // Recycling frees the bitmap's pixel memory; the isRecycled check keeps a second recycle
        // from being attempted on the same object.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    // Final teardown when the host drops this view: the call receiver is registered once, in the constructor.
    public void destroy() {
        // Any exception from unregistering is swallowed so that release still runs afterwards.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callReceiver);
        } catch (Exception e) {

        }
        release();
    }

    /**
     * Pauses a playing video when either an outgoing or an incoming call broadcast arrives;
     * nothing here resumes it, so playback restarts only through a later showCover.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Both actions take the same path; the isPlaying check skips pausing a player that is
            // already stopped or paused.
            if ("app_lock_out_call".equals(intent.getAction())) {
                if (liveWallpaper != null
                        && liveWallpaper.isPlaying()) {
                    liveWallpaper.pause();
                }

            } else if ("app_lock_coming_call".equals(intent.getAction())) {
                if (liveWallpaper != null
                        && liveWallpaper.isPlaying()) {
                    liveWallpaper.pause();
                }
            }
        }
    };

    /**
     * Mirrors the persisted voice preference in the icon; called from startLiveWallpaper only when
     * the video has an audio track.
     */
    private void updateSoundIcon() {
        boolean isOn = WallpaperUtils.isLiveVoiceEnabled(context);
        if (isOn) {
            soundIcon.setImageResource(R.drawable.ic_open_sound);
        } else {
            soundIcon.setImageResource(R.drawable.ic_close_sound);
        }

    }

    /**
     * The null check keeps inflation to a single pass, while the receiver registration below sits
     * outside it and runs on every call.
     */
    private void initView() {
        if (null == coverView) {
            // Inflated without a parent, so the XML layout params of the root are not applied; the
            // host decides how the cover is attached.
            coverView = LayoutInflater.from(context).inflate(R.layout.layout_app_lock_cover_view, null);
            coverView.setFitsSystemWindows(false);
            // Focus in touch mode lets the root receive key events, which the back-key handling in
            // onKey depends on.
            coverView.setFocusableInTouchMode(true);

            rootView = coverView.findViewById(R.id.rl_root);
            lockContainer = (LinearLayout) coverView.findViewById(R.id.lock_lionlockview);

            coverView.findViewById(R.id.layout_app_lock_cover_more).setOnClickListener(this);
            coverView.findViewById(R.id.layout_retrieve).setOnClickListener(this);
            coverView.setOnClickListener(this);
            emailLayout = coverView.findViewById(R.id.send_email_layout);
            modeText = ((TextView) coverView.findViewById(R.id.mode_text));
            // Lets the cover lay out underneath the status bar rather than below it.
            coverView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            bgImage = (ImageView) coverView.findViewById(R.id.img_bg);
            playerContainer = (RelativeLayout) coverView.findViewById(R.id.playerContainer);
            liveView = (SurfaceView) coverView.findViewById(R.id.live_view);
            // Putting the video surface on top of the window means it covers other content
            // wherever it is visible, which is why the effect methods hide it before animating.
            liveView.setZOrderOnTop(true);
            liveView.setZOrderMediaOverlay(true);
            topContent = coverView.findViewById(R.id.ll_top_content);
            fingerprintLayout = coverView.findViewById(R.id.rl_fingerprint_text);
            shadowModeText = (TextView) coverView.findViewById(R.id.tv_shadow_mode_text);
            bottomAppName = (TextView) coverView.findViewById(R.id.tv_app_name_bottom_shadow);
            emailAddrToast = (TextView) coverView.findViewById(R.id.toast_email_addr_not_setup);
            settingLayout = coverView.findViewById(R.id.ll_setting);
            soundLayout = coverView.findViewById(R.id.ll_sound);
            soundIcon = (ImageView) coverView.findViewById(R.id.iv_sound);
            soundLayout.setOnClickListener(this);
            // The overlay-permission banner, and its click listener, are set up only when the
            // permission is missing at build time.
            if (PermissionHelper.hasOverlayPermission(context)) {
                topContent.setVisibility(View.GONE);
            } else {
                topContent.setVisibility(View.VISIBLE);
                topContent.setOnClickListener(this);
            }
            magicSurfaceView = (MagicSurfaceView) coverView.findViewById(R.id.magic_surface_view);
            magicSurfaceView.setZOrderOnTop(true);
            magicSurfaceView.setZOrderMediaOverlay(true);
            coverView.setOnKeyListener(this);
        }
        // Listens for the two call actions that callReceiver handles, through the app-local
        // broadcast manager rather than system broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app_lock_out_call");
        filter.addAction("app_lock_coming_call");
        LocalBroadcastManager.getInstance(context).registerReceiver(callReceiver, filter);
    }

    /**
     * Compares the drawn pattern's string form with the stored password; a null pattern string
     * counts as a mismatch, which shows an error toast and clears the grid for another try.
     */
    private void checkPattern() {
        String input = patternView.getPatternString();
        String password = prefs.getString("locker_password", "");

        if (input == null || (!input.equals(password))) {
            showErrorRes(R.string.locker_invalid_pattern);
            patternView.clearPattern();
        } else {
            if (null != callback) {
                callback.onUnlocked();
            }
        }
    }


    /**
     * Shows the entered digits capped at four characters; for example "12345" would display as
     * "1234", while "12" stays "12".
     */
    private void updatePasswordDots() {
        String pwd = passwordView.getPassword();
        String dots = pwd
                .length() > 4 ? pwd.substring(0, 4) : pwd;
        passwordDots.setText(dots);
    }

    /**
     * Runs the mail send on a new thread because it involves network work; the pattern mode 0 maps
     * to mail mode 2, while mode 1 and any other value keep mail mode 1.
     */
    private void sendEmailAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String email = prefs.getString("locker_email", "");
                int mode = 1;
                int lockMode = prefs.getInt("locker_setting_locker_mode", 0);
                switch (lockMode) {
                    case 0:
                        mode = 2;
                        break;
                    case 1:
                        mode = 1;
                        break;
                }
                String password = prefs.getString("locker_password", "");
                boolean isSend = EmailSender.sendPasswordEmail(context, email, password, mode);
                // Result 0 means sent and 1 means failed; the event is posted from this worker
                // thread, so a subscriber that updates views needs main-thread delivery.
                if (isSend) {
                    EmailResult result = new EmailResult();
                    result.result = 0;
                    EventBus.getDefault().post(result);
                } else {
                    EmailResult result = new EmailResult();
                    result.result = 1;
                    EventBus.getDefault().post(result);
                }
            }
        });
        thread.start();
    }
    /**
     * Unlocks only on an exact string match with the stored password; a wrong entry shows an error
     * and resets the pad.
     */
    private void checkPassword(boolean animated) {
        String input = passwordView.getPassword();
        String password = prefs.getString("locker_password", "");
        if (input.equals(password)) {
            if (null != callback) {
                callback.onUnlocked();
            }
        } else {
            showErrorRes(R.string.locker_invalid_password);
            passwordView.reset();
        }
    }


    /**
     * For a live wallpaper, bgImage is filled first and the video surface is hidden in a posted
     * runnable, so the still frame is in place before the surface goes away; the pulse then
     * animates a copy of coverView.
     */
    private void showPulseEffect(int mode) {
        if ((TextUtils.equals(wallpaperType, "live_type"))) {
            bgImage.setVisibility(View.VISIBLE);
            if (frameBitmap == null) {
                bgImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_view_bg_main_background));
            } else {
                bgImage.setImageDrawable(new BitmapDrawable(frameBitmap));
            }
            bgImage.post(new Runnable() {
                @Override
                public void run() {
                    if (liveView != null) {
                        liveView.setVisibility(View.GONE);
                    }
                }
            });
        }


        // The mode value is passed straight to PulseEffect, and surfaceEffect is attached so the
        // caller hears about the effect's progress.
        PulseEffect effect = new PulseEffect(true, mode);
        effect.addListener(surfaceEffect);
        magicSurfaceView.setVisibility(View.VISIBLE);
        // The cover is rendered as a multi-surface built with the grid arguments 45 and 1, with
        // the pulse as its updater.
        magicSurfaceView.render(new MagicMultiSurface(coverView, 45, 1).setUpdater(effect));
    }

    /**
     * Same live-wallpaper handover as the pulse effect, then a ripple over a multi-surface built
     * with the arguments 10 and 7.
     */
    private void showRippleEffect(int mode) {

        if ((TextUtils.equals(wallpaperType, "live_type"))) {
            bgImage.setVisibility(View.VISIBLE);
            if (frameBitmap == null) {
                bgImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_view_bg_main_background));
            } else {
                bgImage.setImageDrawable(new BitmapDrawable(frameBitmap));
            }
            bgImage.post(new Runnable() {
                @Override
                public void run() {
                    if (liveView != null) {
                        liveView.setVisibility(View.GONE);
                    }
                }
            });
        }
        RippleEffect effect = new RippleEffect(true, mode);

        effect.addListener(surfaceEffect);

        magicSurfaceView.setVisibility(View.VISIBLE);
        magicSurfaceView.render(new MagicMultiSurface(coverView, 10, 7).setUpdater(effect));
    }

    /**
     * Shows the sound toggle only for videos with audio, optionally grabs a still frame for the
     * unlock effects, makes the video views visible, and then points the player at the current
     * video and starts it.
     */
    private void startLiveWallpaper() {
        if (WallpaperUtils.hasVideoVoice(context)) {
            soundLayout.setVisibility(View.VISIBLE);
            updateSoundIcon();
        } else {
            soundLayout.setVisibility(View.GONE);
        }

        // Clearing the remembered static path means the next showStaticWallpaper decodes its image
        // again even if the path has not changed.
        currentWallpaperPath = "";

        SharedPreferences prefs = SharedPrefsHelper.getLocalSettingPrefs(context);
        // The frame is only needed when unlock animations are enabled, so the grab is skipped
        // otherwise and frameBitmap stays as it was.
        boolean hasAnim = prefs.getBoolean("unlock_animation", false);
        if (hasAnim) {
            // Grab a still frame of the video to show behind the unlock animation.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Runs on its own thread because reading the video can be slow; release sits
                    // in a separate try so it happens even when reading the frame failed.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(WallpaperUtils.getLivePath(context));
                        frameBitmap = mmr.getFrameAtTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mmr.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }


        // The magic surface and bgImage are hidden so the video surface is the visible background
        // while it plays.
        if (magicSurfaceView != null) {
            magicSurfaceView.setVisibility(View.GONE);
        }
        if (bgImage != null) {
            bgImage.setVisibility(View.GONE);
        }
        if (liveView != null) {
            liveView.setVisibility(View.VISIBLE);
        }

        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
        }
        String livePath = WallpaperUtils.getLivePath(context);

        if (liveView == null) {
            liveView = (SurfaceView) coverView.findViewById(R.id.live_view);
        }

        // The player is created once and then reused; each start gives it a new data source, so a
        // changed video path is picked up.
        if (liveWallpaper == null) {
            liveWallpaper = new LiveWallpaperPlayer();
            liveWallpaper.setSurface(new SurfaceViewSink(liveView));

        }

        // Any failure from the data source, prepare or start is only printed, leaving the video
        // surface visible but not playing.
        try {
            liveWallpaper.setDataSource(livePath);

            // The saved voice state is applied before prepare, so playback starts with the right
            // sound setting.
            if (WallpaperUtils.isLiveVoiceEnabled(context)) {
                liveWallpaper.enableSound();
            } else {
                liveWallpaper.disableSound();
            }
            liveWallpaper.prepare();
            liveWallpaper.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the still wallpaper: hides and stops the video, shows bgImage and loads the
     * image only when the stored path differs from the last one loaded.
     */
    private void showStaticWallpaper() {
        soundLayout.setVisibility(View.GONE);

        // The grabbed frame belongs to the live wallpaper, so it is dropped here; the effect
        // methods only read it when the type is "live_type".
        if (frameBitmap != null) {
            frameBitmap = null;
        }

        if (magicSurfaceView != null) {
            magicSurfaceView.setVisibility(View.GONE);
        }
        if (playerContainer != null) {
            playerContainer.setVisibility(View.GONE);
        }
        if (liveView != null) {
            liveView.setVisibility(View.GONE);
        }
        // The player is stopped but kept, so a later startLiveWallpaper reuses the same instance.
        if (liveWallpaper != null) {
            liveWallpaper.stop();
        }

        bgImage.setVisibility(View.VISIBLE);
        // The wallpaper path comes from the state preferences, not the settings preferences held
        // in prefs.
        SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
        String path = prefs.getString("current_wallpaper_normal_path", "");
        // Example: two showCover calls with the same non-empty path decode the file once; the
        // second call leaves bgImage as it is.
        if (!TextUtils.isEmpty(path) && !path.equals(currentWallpaperPath)) {
            currentWallpaperPath = path;
            // The path is remembered before decoding, so a decode that throws is not retried for
            // the same path; catching Throwable also covers errors such as running out of memory,
            // and bgImage then keeps its old image.
            try {
                File f = new File(currentWallpaperPath);
                if (f.exists()) {
                    bgImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(currentWallpaperPath)));
                } else {
                    bgImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_view_bg_main_background)));
                }
            } catch (Throwable e) {
            }
        } else if (TextUtils.isEmpty(path)) {
            // An empty path always resets to the default background and clears the remembered
            // path.
            currentWallpaperPath = path;
            bgImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_view_bg_main_background));
        }
    }

    /**
     * Same live-wallpaper handover as the other effects, then a fade that animates a single
     * surface copy of coverView.
     */
    private void showFadeEffect() {

        if ((TextUtils.equals(wallpaperType, "live_type"))) {
            bgImage.setVisibility(View.VISIBLE);
            if (frameBitmap == null) {
                bgImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lock_view_bg_main_background));
            } else {
                bgImage.setImageDrawable(new BitmapDrawable(frameBitmap));
            }
            bgImage.post(new Runnable() {
                @Override
                public void run() {
                    if (liveView != null) {
                        liveView.setVisibility(View.GONE);
                    }
                }
            });
        }

        FadeEffect fadeEffect = new FadeEffect(true);

        fadeEffect.addListener(surfaceEffect);

        // A 60 by 60 grid with grid lines turned off, driven by the fade effect as its model
        // updater.
        MagicSurface gridOptions = new MagicSurface(coverView).setGrid(60, 60).drawGrid(false).setModelUpdater(fadeEffect);

        magicSurfaceView.setVisibility(View.VISIBLE);
        magicSurfaceView.render(gridOptions);
    }


    /**
     * The area that holds whichever ad is currently shown; it is looked up again by every show
     * method.
     */
    private RelativeLayout adLayout;
    private AdView adView;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    /**
     * Doubles as the position in adSources: startAdLoading sets it to 0 and each load failure
     * while ads are enabled adds one.
     */
    private int adFailCount = 0;
    /**
     * Start of a ten-minute window checked in loadAdAt; onPause resets it to 0.
     */
    private long facebookTime = 0;
    /**
     * Time of the last native ad request, used to allow at most one native request per two
     * minutes; onPause resets it to 0 so the next resume may request at once.
     */
    private long admobTime = 0;
    /**
     * True between onResume and onPause; the show methods do nothing while it is false, and
     * failure callbacks stop advancing through the sources.
     */
    private boolean adEnabled;

    /**
     * onUnlocked fires after a pattern, number or face match; onOverlayPermissionRequested fires
     * just before the overlay permission request is launched.
     */
    public interface LockCoverCallback {
        void onUnlocked();

        void onOverlayPermissionRequested();
    }

    /**
     * Fades the ad area out over 800 ms, then destroys every held ad and empties the area; the
     * cancel path does the same cleanup, so a cancelled fade still clears it.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adLayout != null) {

                // The animation changes alpha only; the layout stays visible and is reused for the
                // next ad.
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(adLayout, "alpha", 1f, 0f);
                fadeOut.setDuration(800);
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (installAd != null) {
                            installAd.destroy();
                            installAd = null;
                        }
                        if (contentAd != null) {
                            contentAd.destroy();
                            contentAd = null;
                        }
                        if (adView != null) {
                            adView.destroy();
                            adView = null;
                        }
                        adLayout.removeAllViews();
                        // Alpha is restored to 1 so the next ad placed in the same layout is not
                        // invisible.
                        adLayout.setAlpha(1f);
                    }

                    // Mirrors onAnimationEnd so an interrupted fade cannot leave ads held or the
                    // layout half transparent.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (installAd != null) {
                            installAd.destroy();
                            installAd = null;
                        }
                        if (contentAd != null) {
                            contentAd.destroy();
                            contentAd = null;
                        }
                        if (adView != null) {
                            adView.destroy();
                            adView = null;
                        }
                        adLayout.removeAllViews();
                        adLayout.setAlpha(1f);
                    }
                });
                fadeOut.start();
            }
        }

    };

    /**
     * Requests one native ad that may arrive as either an app-install or a content ad; whichever
     * arrives is shown, stored and timestamped, and a failure moves on to the next configured
     * source.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                // An ad that arrives while ads are disabled is still stored and timestamped,
                // because showInstallAd returns early, so onResume can show it within the hour.
                if (appInstallAd != null && context != null) {
                    try {
                        // Shown before being stored, because showInstallAd destroys any held
                        // content ad and banner; the new ad then becomes the only one held.
                        showInstallAd(appInstallAd);
                        installAd = appInstallAd;
                        nativeLoadTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                if (nativeContentAd != null && context != null) {
                    try {
                        showContentAd(nativeContentAd);
                        contentAd = nativeContentAd;
                        nativeLoadTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Failure and leave-application handling is shared by both native formats.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Example with the default list of banner then native: a banner failure raises the
                // count to 1 and requests native; a native failure raises it to 2, and loadAdAt
                // stops because 2 is past the end.
                if (context != null && adEnabled) {
                    adFailCount++;
                    loadAdAt(adFailCount);
                }
            }

            // When a tap leaves the app, the native ads are dropped and the area emptied, so the
            // next onResume finds nothing cached and loads a fresh ad.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (installAd != null) {
                    installAd.destroy();
                    installAd = null;
                }
                if (contentAd != null) {
                    contentAd.destroy();
                    contentAd = null;
                }
                if (adLayout != null) {
                    adLayout.removeAllViews();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        }).build().loadAd(AdRequestFactory.newAdRequestBuilder().build());

    }

    /**
     * Time the banner last loaded; onResume shows the cached banner only within an hour of it.
     */
    private long bannerLoadTime;

    /**
     * Time the last native ad arrived; onResume uses it for both native formats.
     */
    private long nativeLoadTime;

    /**
     * Builds the banner view only when none exists; LockAdListener shows it once it loads.
     */
    private void createBannerAd() {
        if (adView == null) {
            adView = new AdView(context);
            // Medium rectangle size, placed centred in the ad area by showBannerAd.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdListener(new LockAdListener());

        }
    }

    /**
     * Issues a request only when createBannerAd has already built the view.
     */
    private void loadBannerAd() {
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Shows the app-install ad only while ads are enabled: the area's children are replaced with
     * the filled ad view, a 24 dp skip icon is pinned to its top-end corner, and the other ad
     * kinds are destroyed so only one kind is held.
     */
    private void showInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        if (adEnabled) {

            adSource = "admob";
            // Looked up each time, since adLayout is also reassigned by onResume and the other
            // show methods.
            adLayout = (RelativeLayout) coverView.findViewById(R.id.layout_admob);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.admob_appinstall_native_ad_lock, null);
            if (adLayout != null) {
                populateInstallAd(nativeAppInstallAd, adView);
                adLayout.removeAllViews();
                adLayout.setAlpha(1f);
                adLayout.addView(adView);
                adLayout.setVisibility(View.VISIBLE);
                try {
                    // The skip icon's alignment rules refer to the ad view by id, so it needs a
                    // generated id first; any failure in this block only leaves the ad without a
                    // skip icon.
                    adView.setId(View.generateViewId());
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.splash_skip_icon);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GeneralUtils.dpToPx(context, 24), GeneralUtils.dpToPx(context, 24));
                    layoutParams.addRule(RelativeLayout.ALIGN_END, adView.getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, adView.getId());
                    // 8 dp margins from the top and end keep the icon inside the ad's corner.
                    layoutParams.setMargins(0, GeneralUtils.dpToPx(context, 8), GeneralUtils.dpToPx(context, 8), 0);
                    adLayout.addView(imageView, layoutParams);
                    imageView.setOnClickListener(skipClickListener);
                } catch (Exception e) {
                }
            }
            // this.adView is the banner field; the local adView above is the native view and
            // shadows it.
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }
            if (this.contentAd != null) {
                this.contentAd.destroy();
                this.contentAd = null;
            }
        }
    }

    /**
     * Binds each asset view to the ad before filling it, then hands the ad to the view; an
     * exception here, for example from a missing icon, reaches the catch in the loader callback
     * and the ad is not stored.
     */
    private void populateInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        // Only the first image is used; with no images the image view keeps its layout default.
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Called after all asset views are registered, so the SDK can attach click and impression
        // tracking to them.
        adView.setNativeAd(ad);
    }


    /**
     * Same flow as showInstallAd for a content ad; here the banner and the app-install ad are
     * destroyed.
     */
    private void showContentAd(NativeContentAd nativeContentAd) {
        if (adEnabled) {
            adSource = "admob";
            adLayout = (RelativeLayout) coverView.findViewById(R.id.layout_admob);
            NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.admob_content_native_ad_lock, null);
            if (adLayout != null) {
                populateContentAd(nativeContentAd, contentAdView);
                adLayout.removeAllViews();
                adLayout.setAlpha(1f);
                adLayout.addView(contentAdView);
                adLayout.setVisibility(View.VISIBLE);
                try {
                    contentAdView.setId(View.generateViewId());
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.splash_skip_icon);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GeneralUtils.dpToPx(context, 24), GeneralUtils.dpToPx(context, 24));
                    layoutParams.addRule(RelativeLayout.ALIGN_END, contentAdView.getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, contentAdView.getId());
                    layoutParams.setMargins(0, GeneralUtils.dpToPx(context, 8), GeneralUtils.dpToPx(context, 8), 0);
                    adLayout.addView(imageView, layoutParams);
                    imageView.setOnClickListener(skipClickListener);
                } catch (Exception e) {
                }
            }
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }

            if (this.installAd != null) {
                this.installAd.destroy();
                this.installAd = null;
            }
        }

    }

    /**
     * Binds and fills the content ad's views; headline and body are passed through HTML parsing,
     * and the logo is written into the view that the install layout uses for its icon.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A content ad may come without a logo, in which case its view is hidden rather than left
        // empty.
        NativeAd.Image logoImg = ad.getLogo();
        if (logoImg == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImg.getDrawable());
        }

        adView.setNativeAd(ad);

    }

    /**
     * Restarts the source cascade from the first configured position.
     */
    private void startAdLoading() {
        adFailCount = 0;
        loadAdAt(adFailCount);
    }

    /**
     * Fetches the ordered ad sources configured for the lock cover; the application context must
     * be an AppLockApplication, otherwise the cast throws, the error is printed and the default
     * list is used.
     */
    private void loadAdUnitConfig() {
        try {
            adSources = AdConfigManager.getInstance(context.getApplicationContext(), (AppLockApplication) context.getApplicationContext()).getAdNetworks(context.getApplicationContext(), "APPLOCK_AD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty configuration falls back to a banner first and a native ad second.
        if (adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<>();
            adSources.add("admob_banner");
            adSources.add("admob");
        }
    }

    /**
     * Only refreshes the source list; the request itself starts in startAdLoading, which onResume
     * calls right after.
     */
    private void loadAds() {
        loadAdUnitConfig();
    }

    /**
     * Records which kind of ad is currently shown; loadAdAt uses a local of the same name instead.
     */
    private String adSource;
    /**
     * Filled by loadAdUnitConfig; while it is null, loadAdAt throws inside its own try and nothing
     * loads.
     */
    private List<String> adSources;

    // Requests an ad from the source at the given position of the configured source list.
    private void loadAdAt(int position) {
        try {
            // A position past the end ends the cascade with nothing shown until the next onResume.
            if (position >= adSources.size()) {
                return;
            }

            // If the lookup fails, the source counts as a native request.
            String adSource = "admob";
            try {
                adSource = adSources.get(position);
            } catch (Exception e) {
            }

            if ("facebook".equalsIgnoreCase(adSource)) {
                if (System.currentTimeMillis() - facebookTime > 10 * 60 * 1000) {

                }
            } else if ("admob".equalsIgnoreCase(adSource)) {
                // Native requests are throttled to one per 120000 ms, that is two minutes; a
                // request within that window is skipped without advancing to the next source.
                if (System.currentTimeMillis() - admobTime > 120000) {
                    loadNativeAd();
                    admobTime = System.currentTimeMillis();

                }
            } else if ("admob_banner".equalsIgnoreCase(adSource)) {
                // A new banner is built and requested only when none is held, so a cached banner
                // is never replaced here.
                if (this.adView == null) {
                    createBannerAd();
                    loadBannerAd();

                }
            } else if ("none".equalsIgnoreCase(adSource)) {

            } else {
                // Any unrecognised source name is handled like a native request with the same
                // two-minute throttle.
                if (System.currentTimeMillis() - admobTime > 120000) {
                    loadNativeAd();
                    admobTime = System.currentTimeMillis();

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only a completed pattern matters here; start, clear and cell events are ignored.
     */
    private class PatternInputListener implements PatternView.PatternListener {

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded() {

        }

        /**
         * Checked once the user lifts off with a finished pattern.
         */
        @Override
        public void onPatternDetected() {
            checkPattern();
        }
    }

    /**
     * Keeps the digit display in step with the pad and checks the code when it reaches four
     * digits.
     */
    private class PasswordInputListener implements PasswordView.PasswordListener {

        /**
         * Example: typing 1, 2, 3, 4 shows the dots in the primary text colour and at length 4
         * runs checkPassword; the final update then shows whatever the pad holds after a reset.
         */
        @Override
        public void onPasswordInput(String password) {
            if (password.length() > 0) {
                updatePasswordDots();
                passwordDots.setTextColor(context.getResources().getColor(R.color.text_first_level_color));
            }
            // The check runs only at exactly four characters, so only a four-character stored
            // password can be matched from the pad.
            if (password.length() == 4) {
                checkPassword(true);
            }
            updatePasswordDots();
        }

        @Override
        public void onOkClicked() {

        }

        @Override
        public void onInputStart() {

        }

        @Override
        public void onCancelClicked() {

        }

        /**
         * Both backspace forms just refresh the digit display from the pad's current value.
         */
        @Override
        public void onBackspaceClicked() {
            updatePasswordDots();
        }

        @Override
        public void onBackspaceLongClicked() {
            updatePasswordDots();
        }
    }


    /**
     * Turns a send result into the panel: 0 shows the success image and the masked address, 1 the
     * failure image and message; any other code only hides the spinner, and the panel hides itself
     * after 3 seconds.
     */
    public void showEmailResult(int result) {
        TextView mEmailResultTextView = (TextView) emailLayout.findViewById(R.id.tv_send_email_status);
        SharedPreferences prefs = SharedPrefsHelper.getLocalSettingPrefs(context);
        String email = prefs.getString("locker_email", "");
        try {
            emailLayout.findViewById(R.id.send_email_pb).setVisibility(View.GONE);
            switch (result) {
                case 0:
                    emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.VISIBLE);
                    emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.GONE);
                    // With no saved address the success image shows but the status text keeps its
                    // previous value.
                    if (!TextUtils.isEmpty(email)) {
                        // A local part of three or more characters keeps its first two characters,
                        // followed by six asterisks, "@" and the domain; one or two characters are
                        // shown unmasked.
                        String before = email.split("@")[0];
                        if (before.length() > 2) {
                            // Mask the address, keeping only its first two characters and its domain.
                            StringBuffer sb = new StringBuffer();
                            sb.append(email.substring(0, 2)).append("******@").append(email.split("@")[1]);
                            mEmailResultTextView.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.lock_send_email_ok), sb.toString())));

                        } else {
                            mEmailResultTextView.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.lock_send_email_ok), email)));
                        }
                    }
                    break;
                case 1:
                    emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
                    emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
                    mEmailResultTextView.setText(R.string.lock_send_email_fail);
                    break;
            }

            // The Handler binds to the calling thread's looper, so this method must run on a
            // looper thread such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emailLayout.setVisibility(View.GONE);
                }
            }, 3000);


        } catch (Exception e) {
            // An address over two characters with no "@" throws on the domain lookup and ends up
            // in this failure display.
            emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
            emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
            mEmailResultTextView.setText(R.string.lock_send_email_fail);
        }
    }

    /**
     * Replaces any previous callback; null is accepted and disables unlock notifications.
     */
    public void setCallback(LockCoverCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the listener first so the effect method can attach it, then picks one of seven
     * transitions; anything thrown while building or rendering is swallowed and no transition
     * plays.
     */
    public void playRandomEffect(MagicUpdaterListener effect) {
        surfaceEffect = effect;
        try {
            Random random = new Random();
            // nextInt(7) yields 0 to 6, giving ripple modes 0 to 3, pulse modes 1 and 3 and the
            // fade effect.
            int index = random.nextInt(7);
            switch (index) {
                case 0:
                    showFadeEffect();
                    break;
                case 1:
                    showPulseEffect(3);
                    break;
                case 2:
                    showRippleEffect(1);
                    break;
                case 3:
                    showRippleEffect(3);
                    break;
                case 4:
                    showRippleEffect(0);
                    break;
                case 5:
                    showRippleEffect(2);
                    break;
                case 6:
                    showPulseEffect(1);
                    break;
                case 7:
                    showFadeEffect();
                    break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the locked app's icon and label at the bottom, falling back to the system default icon
     * and to the package name itself when the label is empty.
     */
    public void showAppInfo(String packageName) {
        Drawable icon = AppUtils.getAppIcon(context, packageName);
        String name = AppUtils.getAppLabel(context, packageName);
        if (icon != null) {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageDrawable(icon);
        } else {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Both the main label and its shadow copy get the same text.
        if (!TextUtils.isEmpty(name)) {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(name);
            bottomAppName.setText(name);
        } else {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(packageName);
            bottomAppName.setText(packageName);
        }
    }

    /**
     * Turning it on sets the prompt text; turning it off only hides the layout and leaves the text
     * as it was.
     */
    public void setFingerprintVisible(boolean visible) {
        if (visible) {
            modeText.setText(context.getResources().getText(R.string.fingerprint_is_on));
            shadowModeText.setText(context.getResources().getText(R.string.fingerprint_is_on));
            fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    public View getCoverView() {
        return coverView;
    }

    /**
     * Resolves the string resource and routes it through the shared in-cover toast.
     */
    public void showErrorRes(int resId) {
        showToast(context.getResources().getString(resId));
    }

    /**
     * Fades the toast label in over 150 ms, holds it for 3 seconds, then fades it out over 150 ms;
     * empty or null text is ignored.
     */
    public void showToast(String text) {

        if (!TextUtils.isEmpty(text)) {
            emailAddrToast.setText(text);
            // Starting a new animation on the same view replaces one still running, so a second
            // toast restarts the sequence with its own text.
            emailAddrToast.animate().alpha(1.0f).setDuration(150).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {

                @Override
                public void run() {
                    emailAddrToast.animate().alpha(0.0f).setStartDelay(3000).setDuration(150).setInterpolator(new AccelerateInterpolator()).start();
                }
            }).start();
        }
    }

    /**
     * Only toggles visibility; the banner's click listener is attached solely in initView when the
     * permission was missing then.
     */
    public void updateTopContentVisibility() {
        if (PermissionHelper.hasOverlayPermission(context)) {
            topContent.setVisibility(View.GONE);
        } else {
            topContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the ad container height in pixels, leaving the other layout params untouched; it does
     * nothing if the container is absent from the layout.
     */
    public void setAdContainerHeight(int barHeight) {
        View adContainer = coverView.findViewById(R.id.layout_ad_container);
        if (adContainer != null) {
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            layoutParams.height = barHeight;
            adContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks the theme for the active lock: mode 1 maps number style keys 1 to 4 to number styles 1
     * to 4, and every other mode maps pattern keys 1 to 4 to pattern styles; any other key gives
     * the default style.
     */
    public void initButtonStyle() {
        // Read again from preferences each time, so a changed lock mode or style takes effect on
        // the next call.
        int lockMode = SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_locker_mode", 0);
        if (1 == lockMode) {
            int num = 0;
            String styleType = SharedPrefsHelper.getLocalSettingPrefs(context).getString("btn_style_type", "lionmobi.ezlocker.unlock_type_number_normal");
            // Both modes read the same "btn_style_type" key, so a pattern key stored while in
            // number mode falls through to the default number style.
            switch (styleType) {
                case "lionmobi.ezlocker.unlock_type_number1":
                    num = 0;
                    break;
                case "lionmobi.ezlocker.unlock_type_number2":
                    num = 1;
                    break;
                case "lionmobi.ezlocker.unlock_type_number3":
                    num = 2;
                    break;
                case "lionmobi.ezlocker.unlock_type_number4":
                    num = 3;
                    break;
                default:
                    num = -1;
                    break;
            }
            // The index is -1 for unknown keys, which lands in the default branch.
            switch (num) {
                case 0:
                    buttonStyle = new NumberStyle1();
                    break;
                case 1:
                    buttonStyle = new NumberStyle2();
                    break;
                case 2:
                    buttonStyle = new NumberStyle3();
                    break;
                case 3:
                    buttonStyle = new NumberStyle4();
                    break;
                default:
                    buttonStyle = new NumberStyleDefault();
                    break;
            }
        } else {
            int patternNum = 0;
            // The default here differs from the number mode default, but both fall to the default
            // style.
            String patternStyleType = SharedPrefsHelper.getLocalSettingPrefs(context).getString("btn_style_type", "lionmobi.ezlocker.unlock_type_pattern_normal");
            switch (patternStyleType) {
                case "lionmobi.ezlocker.unlock_type_pattern1":
                    patternNum = 0;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern2":
                    patternNum = 1;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern3":
                    patternNum = 2;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern4":
                    patternNum = 3;
                    break;
                default:
                    patternNum = -1;
                    break;
            }
            switch (patternNum) {
                case 0:
                    buttonStyle = new PatternStyle1();
                    break;
                case 1:
                    buttonStyle = new PatternStyle2();
                    break;
                case 2:
                    buttonStyle = new PatternStyle3();
                    break;
                case 3:
                    buttonStyle = new PatternStyle4();
                    break;
                default:
                    buttonStyle = new PatternStyleDefault();
                    break;
            }
        }
    }

    /**
     * Shows the mismatch text in red for one second, then restores the normal colour and the
     * prompt; the shadow label gets the same texts but keeps its colour.
     */
    public void showFingerprintMismatch() {

        if (modeText != null && context != null) {
            modeText.setText(context.getResources().getText(R.string.not_match));
            shadowModeText.setText(context.getResources().getText(R.string.not_match));
            modeText.setTextColor(context.getResources().getColor(R.color.new_battery_red));
            // The Handler binds to the calling thread's looper, so this must be called on a looper
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (modeText != null) {
                        modeText.setTextColor(context.getResources().getColor(R.color.text_level0));
                        modeText.setText(context.getResources().getText(R.string.input_fingerprint));
                        shadowModeText.setText(context.getResources().getText(R.string.input_fingerprint));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Hides the number pad and face view, inflates the pattern layout into lockContainer on first
     * use, then applies styling every time so changes to style, vibration or line visibility take
     * effect.
     */
    public void showPatternLock() {

        if (passwordDots != null) {
            passwordDots.setText("");
            passwordDots.clearAnimation();
            passwordDots.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        if (faceIdView != null) {
            faceIdView.setVisibility(View.GONE);
            faceIdView.pauseScanAnimation();
        }
        // Inflation and listener setup happen once; later calls reuse the same view.
        if (patternView == null) {
            LayoutInflater.from(context).inflate(R.layout.view_lock_pattern_applock, lockContainer, true);
            patternView = (PatternView) lockContainer.findViewById(R.id.passwordPatternView);
            patternView.setPrefType(1);
            // A 3 by 3 grid of cells.
            patternView.setSize(3);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(new PatternInputListener());
            patternView.clearPattern();
        }
        // Requires initButtonStyle to have set buttonStyle, which this method dereferences.
        patternView.setTactileFeedbackEnabled(LockerSettings.isUnlockVibrationOn(context));
        patternView.setmUntouchedIconRes(buttonStyle.getUntouchedIconRes(context));
        patternView.setmTouchedIconRes(buttonStyle.getTouchedIconRes(context));

        // With show_pattern off, the line colour is made translucent so the drawn path is not
        // visible.
        boolean showPattern = SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("show_pattern", true);
        if (showPattern) {
            patternView.setmLineColorRes(buttonStyle.getLineColorRes(context));
        } else {
            patternView.setmLineColorRes(R.color.translucent);
        }
        patternView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pattern and face views, inflates the number layout on first use, then re-applies
     * button colours, backgrounds and vibration from buttonStyle on every call.
     */
    public void showNumberLock(){

        if(patternView != null){
            patternView.setVisibility(View.GONE);
        }
        if (faceIdView != null) {
            faceIdView.setVisibility(View.GONE);
            faceIdView.pauseScanAnimation();
        }
        // Setup runs once: the listener is attached and the pad and digit display start empty.
        if(passwordView == null){
            LayoutInflater.from(context).inflate(R.layout.view_lock_number, lockContainer, true);
            passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);
            passwordDots = (PasswordDotText) lockContainer.findViewById(R.id.tv_password);
            passwordDots.setPrefType(1);
            // The digits start in a lighter colour; the first digit entered switches them to the
            // primary text colour.
            passwordDots.setTextColor(context.getResources().getColor(R.color.text_level20));
            passwordView.setSwitchButtons(true);
            passwordView.setVisibility(View.VISIBLE);
            passwordView.setListener(new PasswordInputListener());
            passwordView.setPassword("");
            passwordDots.setText("");
            passwordDots.setVisibility(View.VISIBLE);
            passwordView.reset();
        }

        // Requires initButtonStyle to have run first, as buttonStyle is dereferenced here.
        passwordView.setButtonTextColors(buttonStyle.getButtonTextColors(context));
        passwordView.setButtonBackgrounds(buttonStyle.getButtonBackgrounds(context));
        passwordView.setBackSpaceButtonBackground(buttonStyle.getBackSpaceBackground(context));
        passwordView.setTactileFeedbackEnabled(LockerSettings.isUnlockVibrationOn(context));
        passwordView.setVisibility(View.VISIBLE);
        passwordDots.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the pattern and number inputs, clearing the digit display, and shows the face view,
     * creating it and inserting it at the top of lockContainer on first use.
     */
    public void showFaceId() {
        if (passwordDots != null) {
            passwordDots.setText("");
            passwordDots.clearAnimation();
            passwordDots.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }

        if (faceIdView == null) {
            faceIdView = new FaceIdView(context);
            faceIdView.setUnlockListener(faceIdListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Index 0 puts the face view ahead of any inflated lock layout in the container;
            // match_parent fills the container.
            lockContainer.addView(faceIdView, 0, layoutParams);
        }
        faceIdView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every input so the next display starts empty, hides the face view and the menu, and
     * stops a live video; the pattern and number views themselves keep their visibility.
     */
    public void hideLockViews() {
        if (passwordDots != null) {
            passwordDots.setText("");
            passwordDots.clearAnimation();
        }
        if (passwordView != null) {
            passwordView.reset();
        }
        if (patternView != null) {
            patternView.clearPattern();
        }
        try{
            if (faceIdView != null && faceIdView.getVisibility() == View.VISIBLE) {
                faceIdView.setVisibility(View.GONE);
            }
            // A failure in the hiding steps is swallowed so the video is still stopped below.
            if (settingLayout.getVisibility() == View.VISIBLE) {
                fadeOut.setDuration(200);
                settingLayout.startAnimation(fadeOut);
                settingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e){}

        // The player is stopped but kept; the next showCover prepares and starts it again.
        if ("live_type".equals(wallpaperType) && liveWallpaper != null) {
            liveWallpaper.stop();
        }
    }

    /**
     * Makes the root visible and reads the wallpaper type again, so a change made between two
     * shows is applied.
     */
    public void showCover() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }

        wallpaperType = WallpaperUtils.getWallpaperType(context);

        if (TextUtils.equals(wallpaperType, "live_type")) {
            startLiveWallpaper();
        } else {
            showStaticWallpaper();
        }
    }

    public MagicSurfaceView getMagicSurfaceView() {
        return magicSurfaceView;
    }

    public View getRootView() {
        return rootView;
    }

    // Shows a cached ad if it is less than an hour old, otherwise starts loading a new one.
    public void onResume() {
        // Set before any show call, because each show method does nothing while adEnabled is
        // false.
        adEnabled = true;
        try {
            adLayout = (RelativeLayout) coverView.findViewById(R.id.layout_admob);
            if (adLayout != null) {
                boolean shownAd = false;

                if (adView != null) {
                    // The absolute difference keeps a clock set backwards from making an old ad
                    // look fresh; older than an hour, the banner is destroyed.
                    if (Math.abs(System.currentTimeMillis() - bannerLoadTime) <= DateUtils.HOUR_IN_MILLIS) {
                        adView.resume();
                        shownAd = true;
                        showBannerAd();
                    } else {
                        adView.destroy();
                        adView = null;
                    }
                }

                // Checked after the banner, so a fresh install ad replaces a banner that was just
                // shown; the content ad check after it can in turn replace the install ad.
                if (installAd != null) {
                    if (Math.abs(System.currentTimeMillis() - nativeLoadTime) <= DateUtils.HOUR_IN_MILLIS) {
                        showInstallAd(installAd);
                        shownAd = true;

                        if (this.contentAd != null) {
                            this.contentAd.destroy();
                            this.contentAd = null;
                        }
                        if (this.adView != null) {
                            this.adView.destroy();
                            this.adView = null;
                        }
                    } else {
                        installAd.destroy();
                        installAd = null;
                    }
                }

                // Shares nativeLoadTime with the install ad, since only one native ad is held at a
                // time.
                if (contentAd != null) {
                    if (Math.abs(System.currentTimeMillis() - nativeLoadTime) <= DateUtils.HOUR_IN_MILLIS) {
                        showContentAd(contentAd);
                        shownAd = true;

                        if (this.installAd != null) {
                            this.installAd.destroy();
                            this.installAd = null;
                        }
                        if (this.adView != null) {
                            this.adView.destroy();
                            this.adView = null;
                        }
                    } else {
                        contentAd.destroy();
                        contentAd = null;
                    }
                }

                // With nothing fresh to show, the area is emptied, the source list reloaded and
                // the cascade restarted from position 0.
                if (!shownAd) {
                    adLayout.removeAllViews();
                    loadAds();
                    startAdLoading();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Places the loaded banner centred in the emptied ad area, destroys any held native ads, and
     * adds a skip icon after the banner is attached.
     */
    private void showBannerAd() {
        if (adEnabled) {
            adSource = "admob_banner";
            adLayout = (RelativeLayout) coverView.findViewById(R.id.layout_admob);
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
                // Callers reach this only with a non-null banner, which is dereferenced here.
                this.adView.setVisibility(View.VISIBLE);
                adLayout.removeAllViews();
                adLayout.setAlpha(1f);

                if (this.contentAd != null) {
                    this.contentAd.destroy();
                    this.contentAd = null;
                }
                if (this.installAd != null) {
                    this.installAd.destroy();
                    this.installAd = null;
                }

                // The generated id lets the skip icon's rules align to the banner; a failure only
                // leaves the banner without a skip icon.
                try {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adView.setId(View.generateViewId());
                    adLayout.addView(adView, layoutParams);

                    // Posted so the icon is added after the banner has been added, aligned to its
                    // bottom-end corner with 8 dp margins.
                    adView.post(new Runnable() {
                        @Override
                        public void run() {

                            ImageView imageView = new ImageView(context);
                            imageView.setImageResource(R.drawable.splash_skip_icon);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GeneralUtils.dpToPx(context, 24), GeneralUtils.dpToPx(context, 24));
                            layoutParams.addRule(RelativeLayout.ALIGN_END, adView.getId());
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, adView.getId());
                            layoutParams.setMargins(0, 0, GeneralUtils.dpToPx(context, 8), GeneralUtils.dpToPx(context, 8));
                            adLayout.addView(imageView, layoutParams);
                            imageView.setOnClickListener(skipClickListener);
                        }
                    });

                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Stops ad work while the cover is away: failure callbacks stop advancing, the throttle
     * windows reset so the next resume can request at once, and the banner is paused; loaded ads
     * stay held for the hour check in onResume.
     */
    public void onPause() {
        adEnabled = false;
        adFailCount = 0;
        admobTime = 0;
        facebookTime = 0;
        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * Banner events: a load shows it, a failure advances the cascade, and leaving the app drops
     * it.
     */
    class LockAdListener extends AdListener {
        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        /**
         * Destroying the banner after a tap makes the next onResume find nothing cached and
         * request new ads.
         */
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            if (adLayout != null) {
                adLayout.removeAllViews();
            }

        }

        /**
         * Same cascade step as native failures: only while ads are enabled and a context exists.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (context != null && adEnabled) {
                adFailCount++;
                loadAdAt(adFailCount);
            }
        }

        /**
         * The load time is recorded even while ads are disabled; showBannerAd then does nothing,
         * and onResume can show the banner within the hour.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (adView != null && context != null) {
                bannerLoadTime = System.currentTimeMillis();
                showBannerAd();
            }
        }
    }

    /**
     * Carries the send outcome from the worker thread: 0 for sent, 1 for failed.
     */
    public static class EmailResult {
        public int result = 0;
    }

    /**
     * Dispatches the cover's clicks: the more button toggles the menu, retrieve starts recovery,
     * sound flips the voice setting, the banner asks for overlay permission, and any other click,
     * including the cover root, closes an open menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The shared animations get their duration set each time because the same objects
            // serve every caller.
            case R.id.layout_app_lock_cover_more:
                if (settingLayout.getVisibility() == View.GONE) {
                    fadeIn.setDuration(200);
                    settingLayout.startAnimation(fadeIn);
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    fadeOut.setDuration(200);
                    settingLayout.startAnimation(fadeOut);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_retrieve:
                retrievePassword();
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOut.setDuration(200);
                    settingLayout.startAnimation(fadeOut);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
            // Flips the saved voice state, updates the icon and the running player, and posts
            // SoundStateChangedEvent for other listeners.
            case R.id.ll_sound:
                if (WallpaperUtils.isLiveVoiceEnabled(context)) {
                    WallpaperUtils.saveLiveVoiceState(context, false);
                    if (settingLayout.getVisibility() == View.VISIBLE) {
                        fadeOut.setDuration(200);
                        settingLayout.startAnimation(fadeOut);
                        settingLayout.setVisibility(View.GONE);
                    }
                    soundIcon.setImageResource(R.drawable.ic_close_sound);
                    if (liveWallpaper != null) {
                        liveWallpaper.disableSound();
                    }
                    EventBus.getDefault().post(new SoundStateChangedEvent());
                } else {
                    WallpaperUtils.saveLiveVoiceState(context, true);
                    if (settingLayout.getVisibility() == View.VISIBLE) {
                        fadeOut.setDuration(200);
                        settingLayout.startAnimation(fadeOut);
                        settingLayout.setVisibility(View.GONE);
                    }
                    soundIcon.setImageResource(R.drawable.ic_open_sound);
                    if (liveWallpaper != null) {
                        liveWallpaper.enableSound();
                    }
                    EventBus.getDefault().post(new SoundStateChangedEvent());
                }
                break;
            // Only wired up when the permission was missing in initView; if it has since been
            // granted, the tap just hides the banner.
            case R.id.ll_top_content:
                // The callback is told before the permission screen is requested.
                if (!PermissionHelper.hasOverlayPermission(context)) {
                    callback.onOverlayPermissionRequested();
                    PermissionHelper.requestOverlayPermission(context);
                } else {
                    topContent.setVisibility(View.GONE);
                }
                break;
            default:
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOut.setDuration(200);
                    settingLayout.startAnimation(fadeOut);
                    settingLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Handles only the back key on release: an open email panel closes first, then an open menu,
     * and otherwise the home screen is launched so the cover stays in place.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Key-down events return false at once, so only the release triggers any action.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP) return false;
                if (emailLayout != null) {
                    if (emailLayout.getVisibility() == View.VISIBLE) {
                        emailLayout.setVisibility(View.GONE);
                        break;
                    }
                }
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    fadeOut.setDuration(200);
                    settingLayout.startAnimation(fadeOut);
                    settingLayout.setVisibility(View.GONE);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
        }
        // Returns false in every case, so the event is never marked as consumed.
        return false;
    }

    /**
     * Sends the recovery mail only when an address is saved; otherwise a toast explains that the
     * email needs setting up.
     */
    private void retrievePassword() {
        if (settingLayout.getVisibility() == View.VISIBLE) {
            fadeOut.setDuration(200);
            settingLayout.startAnimation(fadeOut);
            settingLayout.setVisibility(View.GONE);
        }
        String email = prefs.getString("locker_email", "");
        if (!TextUtils.isEmpty(email)) {
            showEmailSending();
            sendEmailAsync();
        } else {
            showErrorRes(R.string.lock_setting_email_tips);
        }
    }

    /**
     * Resets the panel to its sending state with the spinner on and both result images hidden,
     * ready for showEmailResult to replace.
     */
    private void showEmailSending() {
        emailLayout.setVisibility(View.VISIBLE);

        emailLayout.findViewById(R.id.send_email_pb).setVisibility(View.VISIBLE);
        emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
        emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.GONE);
        TextView mEmailResultTextView = (TextView) emailLayout.findViewById(R.id.tv_send_email_status);
        mEmailResultTextView.setText(R.string.lock_email_sending);
    }
}
