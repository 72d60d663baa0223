/*
 * Shows the result screen after a wallpaper is set, plays an entrance animation and fills a native
 * ad slot. onCreate first tries to show an ad the application already holds. It then reads the ad
 * network order for SAVE_RESULT and loads native ads from index 0, moving to the next index
 * through AdFailoverListener when a load fails. Loaded ads reach the activity through static
 * listeners that hold weak references, and they are kept so onDestroy can destroy them. Back
 * handling waits for animationDone, which the chained animation in onWindowFocusChanged sets at
 * its end, and may show one more ad before leaving.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.data.WallpaperResultEvent;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WallpaperResultActivity extends BaseDataActivity implements View.OnClickListener {

    private ImageView phoneImage;
    private ImageView twinkleImage;
    private TextView descText;

    private View backLayout;
    private View faceLayout, titleLayout;

    /**
     * Set only at the end of the animation chain; until then onBackPressed ignores back.
     */
    private boolean animationDone = false;
    /**
     * Keeps the animation from starting again each time the window regains focus.
     */
    private boolean animationStarted;

    /**
     * Holds the activity weakly, so a load that finishes after the activity is gone does not keep
     * it alive. Such results, and null ads, are dropped.
     */
    public static class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

        private WeakReference<WallpaperResultActivity> activityRef;

        public AppInstallAdLoadedListener(WallpaperResultActivity context) {
            super();
            activityRef = new WeakReference<WallpaperResultActivity>(context);
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
            WallpaperResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return; }
            if (appInstallAd == null) {
                return; }
            // The ad is stored only after it has been shown; if showing throws, it is not kept and
            // so not destroyed in onDestroy.
            try {
                activity.showAppInstallAd(appInstallAd);
                activity.installAd = appInstallAd;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same weak-reference pattern as AppInstallAdLoadedListener, here for content ads.
     */
    public static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        private WeakReference<WallpaperResultActivity> activityRef;

        public ContentAdLoadedListener(WallpaperResultActivity context) {
            super();
            activityRef = new WeakReference<WallpaperResultActivity>(context);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd contentAd) {
            WallpaperResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return; }
            if (contentAd == null) {
                return; }
            try {
                activity.showContentAd(contentAd);
                activity.contentAd = contentAd;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The most recently shown native ads of each kind, destroyed and cleared in onDestroy.
     */
    NativeAppInstallAd installAd;
    NativeContentAd contentAd;

    /**
     * Looks up the container again. If the layout lacks it, the inflated ad view is dropped;
     * otherwise the new ad replaces whatever ad was shown before.
     */
    private void showAppInstallAd(NativeAppInstallAd appInstallAd) {

        adContainer = (FrameLayout) findViewById(R.id.admob_container);
        NativeAppInstallAdView appInstallAdView =
                (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.admob_wallpaper_result_appinstall_full_native_ad, null);

        if (adContainer != null) {
            this.bindAppInstallAd(appInstallAd, appInstallAdView);
            adContainer.removeAllViews();
            adContainer.addView(appInstallAdView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers each asset view with the ad view, fills them from the ad, and only then passes the
     * ad to setNativeAd. Only the first of the ad's images is used; with none, the image view
     * keeps its layout content.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(appInstallAd);
    }

    private void showContentAd(NativeContentAd contentAd) {

        adContainer = (FrameLayout) findViewById(R.id.admob_container);
        NativeContentAdView contentAdView =
                (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.admob_wallpaper_result_content_full_native_ad, null);

        if (adContainer != null) {

            this.bindContentAd(contentAd, contentAdView);
            adContainer.removeAllViews();
            adContainer.addView(contentAdView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Headline and body go through String.valueOf, so a null value shows as the text null, and
     * both are rendered as HTML. The logo view is hidden when the ad has no logo.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        
        adView.setNativeAd(contentAd);
    }

    /**
     * On each failed load, advances adIndex and tries the next configured network. Past the end of
     * the list, loadAdForIndex returns and the chain ends.
     */
    public static class AdFailoverListener extends AdListener {
        private WeakReference<WallpaperResultActivity> activityRef;

        public AdFailoverListener(WallpaperResultActivity context) {
            super();
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            WallpaperResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.adIndex++;
            activity.loadAdForIndex(activity.adIndex);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    private void bindViews() {

        backLayout = this.findViewById(R.id.ll_back);
        faceLayout = this.findViewById(R.id.rl_face);
        phoneImage = (ImageView) this.findViewById(R.id.iv_phone);
        twinkleImage = (ImageView) this.findViewById(R.id.iv_twink);
        titleLayout = this.findViewById(R.id.ll_title);
        descText = (TextView) this.findViewById(R.id.tv_des);
        adContainer = (FrameLayout) findViewById(R.id.admob_container);

        backLayout.setOnClickListener(this);
    }

    /**
     * Set once an ad has been started from this screen, in onCreate or onBackPressed. After that,
     * back leaves without offering another ad.
     */
    private boolean adShown;

    private List<String> adSources;

    private void loadAdSources() {

        readAdSources();
    }

    /**
     * Any error from the config manager is only logged. A null or empty result falls back to a
     * single admob entry, so adSources is never empty after this.
     */
    private void readAdSources() {
        try {
            adSources = AdConfigManager.getInstance(getApplicationContext(),
                    (AppLockApplication) getApplication()).getAdNetworks(getApplicationContext(),
                    "SAVE_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<>();
            adSources.add("admob");
        }
    }

    /**
     * Index into adSources of the network being tried. startAdLoading resets it and
     * AdFailoverListener advances it.
     */
    private int adIndex = 0;

    private void startAdLoading() {

        adIndex = 0;
        loadAdForIndex(adIndex);
    }

    /**
     * Times of the last load per network, used to throttle loads. Both start at 0, so the first
     * check always passes.
     */
    private long facebookLoadTime = 0;
    private long admobLoadTime = 0;

    // Tries the configured ad network at the given index; repeated loads are throttled per network
    private void loadAdForIndex(int index) {

        // Example: with adSources [admob, admob], a failed first load at time t moves to index 1
        // within seconds. The time since admobLoadTime is then under 120000 ms, so index 1 is
        // skipped and no further load happens. A facebook entry only refreshes facebookLoadTime
        // and starts no request, so no failure callback follows it. Exceptions are swallowed.
        try {
            if (index >= adSources.size()) {
                return;
            }

            // Stays admob if reading the entry fails.
            String adResourceName = "admob";
            try {
                adResourceName = adSources.get(index);
            } catch (Exception ignored) {
            }

            if ("facebook".equalsIgnoreCase(adResourceName)) {

                if (System.currentTimeMillis() - facebookLoadTime > 600000) {
                    facebookLoadTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adResourceName)) {

                if (System.currentTimeMillis() - admobLoadTime > 120000) {
                    loadAdmobAd();
                    admobLoadTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(adResourceName)) {
                hideAdContainer();
            } else {
                if (System.currentTimeMillis() - admobLoadTime > 600000) {
                    loadAdmobAd();
                    admobLoadTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One loader asks for either an app-install or a content native ad. Whichever arrives is shown
     * by its listener, and a failure goes to AdFailoverListener.
     */
    private void loadAdmobAd() {

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new AppInstallAdLoadedListener(this));
        builder.forContentAd(new ContentAdLoadedListener(this));
        builder.withAdListener(new AdFailoverListener(this)).build().loadAd(AdRequestFactory.newAdRequestBuilder().build());
    }

    private FrameLayout adContainer;

    private void hideAdContainer() {

        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private InterstitialAd interstitialAd = null;

    /**
     * Whether onBackPressed has started an ad; while it is false there, the screen leaves at once.
     */
    private boolean adShowing;

    @Override
    public void onBackPressed() {

        // Back does nothing until the animation chain has finished.
        if (animationDone) {
            // Records that the result was seen and notifies subscribers before any navigation.
            SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("wallpaper_result_seen",
                    true).commit();
            EventBus.getDefault().post(new WallpaperResultEvent());
            // An ad was already shown, so leave now. If every stored lock mode has an empty lockList,
            // open RemindLockActivity; otherwise do normal back navigation.
            if (adShown) {
                boolean noApplock = true;
                // If getAll returns no lock modes, noApplock stays true and RemindLockActivity
                // opens.
                for (LockModeBean lockModeBean : ((LockModeDao)
                        DaoFactory.getInstance()
                                .getDao(3)).getAll()) {
                    if (lockModeBean.lockList.size() > 0) {
                        noApplock = false;
                        break;
                    }
                }

                if (noApplock) {
                    finish();
                    startActivity(new Intent(this, RemindLockActivity.class));
                    return;
                }
                super.onBackPressed();
                return;
            }

            AppLockApplication appLockApplication = (AppLockApplication) getApplication();
            // Tries the held native content ad first, then the native ad, then the interstitial.
            // If the application already reports an ad showing, this block is skipped and
            // adShowing keeps its earlier value, false on a first press, so the screen leaves.
            if (!appLockApplication.isAdShowing()) {

                if (appLockApplication.getNativeContentAd() != null) {
                    adShowing = true;
                    adShown = true;
                    AdmobInterstitialNativeAdActivity.start(this);
                } else if (appLockApplication.getNativeAd() != null) {
                    adShowing = true;
                    adShown = true;
                    AdmobInterstitialNativeAdActivity.start(this);
                } else {
                    interstitialAd = appLockApplication.getInterstitialAd();
                    if (interstitialAd != null) {
                        adShown = true;
                        interstitialAd.show();
                        appLockApplication.setAdShowing(true);
                        adShowing = true;
                    } else {
                        adShowing = false;
                    }
                }
            }
            // When an ad was started, the screen stays; the next back press sees adShown and
            // leaves.
            if (!adShowing) {

                boolean noApplock = true;
                for (LockModeBean lockModeBean : ((LockModeDao)
                        DaoFactory.getInstance()
                                .getDao(3)).getAll()) {
                    if (lockModeBean.lockList.size() > 0) {
                        noApplock = false;
                        break;
                    }
                }

                if (noApplock) {
                    finish();
                    startActivity(new Intent(this, RemindLockActivity.class));
                    return;
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_back: {
                // The back row goes through onBackPressed, so the same animation gate and ad
                // handling apply to it.
                onBackPressed();
            }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Colours the status bar only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStatusBarColor(getResources().getColor(R.color.guide_color_primary));
        }

        setContentView(R.layout.activity_wallpaper_result);

        AppLockApplication appLockApplication = (AppLockApplication) getApplication();
        // Starts at most one already loaded ad, before the views are bound. It sets adShown but
        // not adShowing.
        if (!appLockApplication.isAdShowing()) {
            if (appLockApplication.getNativeContentAd() != null) {
                adShown = true;
                AdmobInterstitialNativeAdActivity.start(this);
            } else if (appLockApplication.getNativeAd() != null) {
                adShown = true;
                AdmobInterstitialNativeAdActivity.start(this);
            } else {
                interstitialAd = appLockApplication.getInterstitialAd();
                if (interstitialAd != null) {
                    adShown = true;
                    interstitialAd.show();
                    appLockApplication.setAdShowing(true);
                }
            }
        }

        // Must run before loading starts, because hideAdContainer and the animation rely on the
        // views it finds.
        this.bindViews();

        this.loadAdSources();

        this.startAdLoading();

        // Records that the wallpaper flow has completed; apply writes it asynchronously.
        SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("is_set_wallpaper", true).apply();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases the kept native ads. Ads that arrive after finishing are dropped by the
        // listeners.
        if (installAd != null) {
            installAd.destroy();
            installAd = null;
        }
        if (contentAd != null) {
            contentAd.destroy();
            contentAd = null;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain, when the views have been measured so their widths
        // are known.
        if (hasFocus && !animationStarted) {
            animationStarted = true;

            phoneImage.setAlpha(0f);
            twinkleImage.setAlpha(0f);
            descText.setAlpha(0f);
            descText.setVisibility(View.VISIBLE);

            // Uses integer halves. For example, a title 1080 px wide and a face 400 px wide give
            // 540 - 200 = 340, so faceLayout's x becomes 340. The chain later slides it back to
            // translation 0.
            float offset = titleLayout.getMeasuredWidth() / 2 - faceLayout.getMeasuredWidth() / 2;
            faceLayout.setX(offset);

            // The four steps are chained through end actions, 1000 + 400 + 600 + 300 = 2300 ms in
            // all, after which animationDone lets back through.
            phoneImage.animate().alpha(1f).setDuration(1000).withEndAction(new Runnable() {
                @Override
        public void run() {
                    twinkleImage.animate().alpha(1f).setDuration(400).withEndAction(new Runnable() {
                        @Override
        public void run() {
                            faceLayout.animate().translationX(0f).setDuration(600).withEndAction(new Runnable() {
                                @Override
        public void run() {
                                    descText.animate().alpha(1f).setDuration(300).withEndAction(new Runnable() {
                                        @Override
        public void run() {
                                            animationDone = true;
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }

    }
}
