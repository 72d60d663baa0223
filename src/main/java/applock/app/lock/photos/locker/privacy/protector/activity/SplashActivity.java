/*
 * Shows a splash screen that tries to load one native ad, then moves on to the guide screen or the
 * home preference screen. onCreate styles the window, counts launches, builds an ordered list of
 * ad network names and requests the first one. On each load failure SplashAdListener moves
 * adFailCount on to the next entry. The two loader listeners bind a loaded ad into layout_admob,
 * set adLoaded, and either reveal the top ad layout at once or set pendingAdShow while the
 * keyguard is up. Timers set timedOut and leave if no ad arrived, and skip, timeout and returning
 * from an ad click all end in launchNextScreen.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.ArcProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The boolean fields below are shared between lifecycle callbacks, the unlock receiver, the ad
 * callbacks and the delayed runnables. All of them run on the main thread, so they need no
 * locking.
 */
public class SplashActivity extends BaseDataActivity {
    private static final int MSG_HANDLE_START_HOME = 1;
    private boolean adDisplayed = false;
    /**
     * Set only by the loader listeners. While true, every timeout path stops short of launching
     * the next screen.
     */
    private boolean adLoaded = false;
    NativeContentAd contentAd;
    private FrameLayout adContainer;
    /**
     * Ordered network names, indexed by adFailCount. After loadAdSources it is never null or
     * empty.
     */
    private List<String> adSources;
    NativeAppInstallAd nativeAd;
    private ProgressBar loadingProgressBar;
    /**
     * True only when the keyguard was locked during onCreate. It selects the path where timers
     * wait for both resume and unlock.
     */
    private boolean receiverRegistered = false;
    /**
     * Set in onResume only on the locked path. It lets the receiver know the activity can already
     * continue.
     */
    private boolean resumed = false;
    /**
     * Marks an ad that loaded while the screen was still locked. It is shown on the next unlock or
     * resume.
     */
    private boolean pendingAdShow = false;
    /**
     * Set when an ad click takes the user out of the app. The next onResume then leaves the
     * splash.
     */
    private boolean returnedFromAd = false;
    private boolean skipClicked = false;
    /**
     * Once set, ads that arrive late are ignored by both loader listeners.
     */
    private boolean timedOut = false;
    private SplashHandler handler;
    /**
     * Set by the unlock broadcast and checked by onResume and the loader listeners.
     */
    private boolean userPresent = false;
    private TextView skipSecondsText;
    private View topAdLayout;
    private View loadingLayout;
    // Waits for the screen to be unlocked before continuing the splash flow.
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                userPresent = true;
                // If not yet resumed, onResume repeats this same check later, so returning here
                // loses nothing.
                if (returnedFromAd || !resumed) {
                    return;
                }
                if (adDisplayed || adLoaded) {
                    if (pendingAdShow) {
                        showTopAd();
                    }
                } else {
                    // Gives an ad 3.5 seconds after unlock before giving up.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // timedOut is set on both branches, so an ad that arrives after this
                            // point is dropped.
                            if (!adLoaded && !adDisplayed) {
                                timedOut = true;
                                launchNextScreen();
                            } else {
                                timedOut = true;
                            }
                        }

                    }, 3500);
                }
            }
        }

    };
    /**
     * Chooses the new ad unit and layouts, skips the remote ad config, and uses the 10 s progress
     * animation instead of the 6.5 s handler timeout.
     */
    private boolean useAltAd = false;
    /**
     * Doubles as the index into adSources. It is reset to 0 by startAdFlow and incremented on each
     * load failure.
     */
    private int adFailCount = 0;

    /**
     * Returns without showing anything if the layout has no ad container.
     */
    private void showInstallAd(NativeAppInstallAd ad) {
        adContainer = findViewById(R.id.layout_admob);
        if (adContainer == null) {
            return;
        }

        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_splash_appinstall_native_ad, null);
        bindInstallAdView(ad, adView);
        // Clearing first keeps only one ad view, even if both an install ad and a content ad
        // arrive.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Asset views are registered before setNativeAd so the ads SDK can attach click handling to
     * them.
     */
    private void bindInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is used. An empty list leaves the layout's image view as it is.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(ad);
    }

    private void showContentAd(NativeContentAd ad) {
        adContainer = findViewById(R.id.layout_admob);
        if (adContainer == null) {
            return;
        }

        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_splash_content_native_ad, null);
        bindContentAdView(ad, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void bindContentAdView(NativeContentAd ad, NativeContentAdView adView) {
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
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = ad.getLogo();
        // The logo is optional for content ads, so its view is hidden when none is supplied.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);
    }

    /**
     * Same as showInstallAd, but inflates the new install layout used when useAltAd is set.
     */
    private void showNewInstallAd(NativeAppInstallAd ad) {
        adContainer = findViewById(R.id.layout_admob);
        if (adContainer == null) {
            return;
        }

        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_splash_new_appinstall_native_ad, null);
        bindNewInstallAdView(ad, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the same assets as bindInstallAdView, but against the new layout's views.
     */
    private void bindNewInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));

        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(ad);
    }

    /**
     * Same as showContentAd, but inflates the new content layout.
     */
    private void showNewContentAd(NativeContentAd ad) {
        adContainer = findViewById(R.id.layout_admob);
        if (adContainer == null) {
            return;
        }

        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_splash_new_content_native_ad, null);
        bindNewContentAdView(ad, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void bindNewContentAdView(NativeContentAd ad, NativeContentAdView adView) {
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
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = ad.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(ad);
    }

    /**
     * Starts the request for the network at index. An index past the end requests nothing, so the
     * splash ends through its timers or skip.
     */
    private void loadAdSource(final int index) {
        try {
            if (index >= adSources.size()) {
                return;
            }
            // If reading the entry throws, AdMob is used by default.
            String source = "admob";
            try {
                source = adSources.get(index);
            } catch (Exception ignored) {

            }
            // The "facebook" and "none" entries request nothing, so no failure callback follows
            // and later entries are not tried.
            if ("facebook".equalsIgnoreCase(source)) {

            } else if ("admob".equalsIgnoreCase(source)) {
                // useAltAd picks which AdMob unit and layouts are used.
                if (useAltAd) {
                    requestAdmobNewAd();
                } else {
                    requestAdmobAd();
                }
            } else if ("none".equalsIgnoreCase(source)) {

            } else {
                // unknown source: fall back to AdMob
                requestAdmobAd();
            }
        } catch (Exception e) {
            //just ignore error
        }
    }

    /**
     * Animates the progress bar from 0 to 10000 over duration ms. With the 10000 ms passed in by
     * onCreate, progress moves one step per millisecond.
     */
    private void startLoadingAnimation(int duration) {
        loadingLayout = findViewById(R.id.rl_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar =  findViewById(R.id.loading_progress_bar);
        loadingProgressBar.setMax(10000);
        ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingProgressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the bar fills, the loader is hidden. The splash then leaves unless an ad
                // has already arrived.
                loadingLayout.setVisibility(View.INVISIBLE);

                if (adLoaded || adDisplayed) {
                    return;
                }
                timedOut = true;
                launchNextScreen();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Back is ignored, so the splash can only be left through launchNextScreen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the content draws behind transparent system bars. KitKat can only
        // use the translucent flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_splash);


        // Must run before loadAdSources and startAdFlow, because it sets useAltAd and creates the
        // handler that the timers post to.
        initState();

        SharedPreferences localStatePrefs = SharedPrefsHelper.getLocalStatePrefs(this);
        // Reads, increments and commits the launch counter synchronously. For example, a stored 4
        // becomes 5.
        int launchCount = localStatePrefs.getInt("lanuch_times", 0);
        int newLaunchCount = launchCount + 1;
        localStatePrefs.edit().putInt("lanuch_times", newLaunchCount)
                .commit();

        loadAdSources();
        startAdFlow();

        // With the keyguard up, the timeouts below are skipped. Instead the 3.5 s wait starts once
        // both resume and ACTION_USER_PRESENT have happened.
        if (DeviceCheckUtils.isKeyguardLocked(this)) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(userPresentReceiver, filter);
        } else {
            receiverRegistered = false;
        }

        skipSecondsText = findViewById(R.id.skip_sec_text);
        // Skip leaves at once, whatever the ad state, and hides itself so showSkipCountdown cannot
        // show it again.
        findViewById(R.id.skip_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skipClicked = true;
                findViewById(R.id.skip_layout).setVisibility(View.GONE);
                launchNextScreen();

            }
        });

        // Unlocked path: the overall timeout starts now.
        if (!receiverRegistered) {

            if (useAltAd) {
                startLoadingAnimation(10000);
            } else {
                // Gives the ad 6.5 seconds. If nothing has loaded by then, the splash leaves.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adLoaded || adDisplayed) {
                            return;
                        }
                        timedOut = true;
                        launchNextScreen();

                    }
                }, 6500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the locked path. Unregistering one that was never
        // registered throws, which is swallowed here.
        try {
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
        }
        // Destroys held native ads so their resources are released with the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (contentAd != null) {
            contentAd.destroy();
            contentAd = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user came back from an ad click, so the splash leaves. The flag is cleared as well.
        if (returnedFromAd) {
            launchNextScreen();
            returnedFromAd = false;
            return;
        }
        // The rest applies only on the locked path.
        if (!receiverRegistered) {
            return;
        }
        // Set before the unlock check so a later unlock broadcast can continue the flow.
        resumed = true;
        if (!userPresent) {
            return;
        }

        // Mirrors the receiver's logic. Whichever of resume and unlock comes second shows a
        // pending ad or starts the 3.5 s wait.
        if (adDisplayed || adLoaded) {
            if (pendingAdShow) {
                showTopAd();
            }
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!adLoaded && !adDisplayed) {
                        timedOut = true;
                        launchNextScreen();
                    } else {
                        timedOut = true;
                    }

                }

            }, 3500);
        }

    }

    /**
     * Sends the user to the guide until locker_stat_guide_complete is true, and to the home
     * preference screen afterwards. CLEAR_TOP and finish remove the splash from the back stack.
     */
    private void launchNextScreen() {
        Intent intent;

        if(!SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("locker_stat_guide_complete", false)){
            intent = new Intent(this, ApplockGuideActivity.class);
        } else{
            intent = new Intent(this, HomePreferenceSelectActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initState() {
        topAdLayout = findViewById(R.id.top_ad_layout);
        // Decides which ad unit, layouts and timeout style this launch uses.
        useAltAd = PermissionHelper.isFirstLaunch(this);
        PermissionHelper.recordFirstLaunchDate(this);

        // Turns the locker setting on every time the splash is created.
        SharedPrefsHelper.getLocalSettingPrefs(this).edit().putBoolean("locker_setting_enable", true).commit();

        handler = new SplashHandler(this);

    }

    /**
     * On the useAltAd path remote config is not read, so the list is only "admob". Config errors
     * are printed and also fall back to it. For example, a null or empty result becomes ["admob"].
     */
    private void loadAdSources() {

        if (!useAltAd) {
            try {
                AdConfigManager adConfigManager = AdConfigManager.getInstance(getApplicationContext(), (AppLockApplication) getApplication());
                adSources = adConfigManager.getAdNetworks(getApplicationContext(), "SPLASH_AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<>();
            adSources.add("admob");
        }
    }

    /**
     * Restarts the waterfall at index 0.
     */
    private void startAdFlow() {
        adFailCount = 0;
        loadAdSource(adFailCount);
    }

    /**
     * Holds the activity weakly so a slow ad callback does not keep a finished splash alive.
     */
    public static class NativeAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        private WeakReference<SplashActivity> activityRef;

        private boolean useNewLayout;

        public NativeAdLoadedListener(boolean newLayout, SplashActivity act) {
            activityRef = new WeakReference<>(act);
            useNewLayout = newLayout;
        }

        /**
         * Called when an app install ad has loaded successfully.
         */
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            final SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (null == ad) {
                return;
            }
            try {
                // An ad that arrives after a timeout is dropped.
                if (activity.timedOut) {
                    return;
                }
                // Kept so onDestroy can destroy it.
                activity.nativeAd = ad;

                if (useNewLayout) {
                    activity.showNewInstallAd(ad);
                } else {
                    activity.showInstallAd(ad);
                }
                activity.adLoaded = true;
                // Unlocked path, or already unlocked: show now. Still locked: defer until the
                // receiver or onResume sees pendingAdShow.
                if (!activity.receiverRegistered) {
                    activity.showTopAd();
                } else if (activity.userPresent) {
                    activity.showTopAd();
                } else {
                    activity.pendingAdShow = true;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Content-ad counterpart of NativeAdLoadedListener, with the same timeout, display and
     * deferral rules.
     */
    public static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        private WeakReference<SplashActivity> activityRef;

        private boolean useNewLayout;

        public ContentAdLoadedListener(boolean newLayout, SplashActivity act) {
            activityRef = new WeakReference<>(act);
            useNewLayout = newLayout;
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (null == ad) {
                return;
            }

            try {
                if (activity.timedOut) {
                    return;
                }
                activity.contentAd = ad;
                if (useNewLayout) {
                    activity.showNewContentAd(ad);
                } else {
                    activity.showContentAd(ad);
                }
                activity.adLoaded = true;
                if (!activity.receiverRegistered) {
                    activity.showTopAd();
                } else if (activity.userPresent) {
                    activity.showTopAd();
                } else {
                    activity.pendingAdShow = true;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * One AdLoader accepts either format for the standard layouts. Failures go to
     * SplashAdListener, which moves on to the next network.
     */
    private void requestAdmobAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                "YOUR_ADMOB_SPLASH_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAdLoadedListener(false, this));
        builder.forContentAd(new ContentAdLoadedListener(
                false, this));
        builder.withAdListener(new SplashAdListener(this));
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.newAdRequestBuilder().build());
    }

    /**
     * Reveals the loaded ad together with the skip control. View errors are swallowed.
     */
    private void showTopAd() {

        try {
            topAdLayout.setVisibility(View.VISIBLE);
            showSkipCountdown();
        } catch (Exception e) {
        }

    }

    private void requestAdmobNewAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                "YOUR_ADMOB_SPLASH_NEW_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAdLoadedListener(true, this));
        builder.forContentAd(new ContentAdLoadedListener(
                true, this));
        builder.withAdListener(new SplashAdListener(this));
        AdLoader adLoader = builder.build();
        adLoader.loadAd(AdRequestFactory.newAdRequestBuilder().build());
    }

    /**
     * Not shown again once skip was clicked. The arc is set to full.
     */
    private void showSkipCountdown() {
        try {
            if (skipClicked) {
                return;
            }
            findViewById(R.id.skip_layout).setVisibility(View.VISIBLE);
            skipSecondsText.setVisibility(View.VISIBLE);
            ArcProgressBar bar = findViewById(R.id.arc_skip);
            bar.setProgress(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drives the waterfall and records ad clicks that leave the app.
     */
    public static class SplashAdListener extends AdListener {

        private WeakReference<SplashActivity> activityRef;

        public SplashAdListener(SplashActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            final SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Tries the next network. For example, with ["admob"] one failure makes the index 1,
            // which is past the end, so nothing more is requested.
            activity.adFailCount++;
            activity.loadAdSource(activity.adFailCount);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            final SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Read by onResume when the user returns.
            activity.returnedFromAd = true;
        }

    }


    /**
     * Posts the delayed runnables. It holds the activity weakly so queued work does not keep a
     * finished activity alive.
     */
    public static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            int switchTarget = msg.what;
            // Handles MSG_HANDLE_START_HOME with the same routing as launchNextScreen.
            if (switchTarget == MSG_HANDLE_START_HOME) {
                Intent intent;

                if(!SharedPrefsHelper.getLocalStatePrefs(activity).getBoolean("locker_stat_guide_complete", false)){
                    intent = new Intent(activity, ApplockGuideActivity.class);
                } else{
                    intent = new Intent(activity, HomePreferenceSelectActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }

    }
}
