/*
 * Shows a result screen that fades in a phone image, a twinkle and a sliding face view, and fills
 * a native ad slot from a list of configured ad sources. On creation it first offers a full-screen
 * ad held by the application object: a native content ad, then a native ad, then an interstitial.
 * It then binds views, reads the source list and tries the first entry. Loader callbacks reach the
 * activity through weak references; a failed load moves adIndex to the next source, and a loaded
 * ad replaces the container's contents and is kept for destruction in onDestroy. Back is ignored
 * until the animation chain sets animationDone, and the first accepted back press may show one
 * more ad instead of closing.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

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
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SaveModeResultActivity extends BaseDataActivity implements View.OnClickListener {

    private View backView;
    private View faceView;
    private ImageView phoneImage;
    private ImageView twinkleImage;
    private TextView descText;
    private View titleLayout;

    private FrameLayout adContainer;
    /**
     * The most recently displayed native ad of each kind, released in onDestroy.
     */
    NativeAppInstallAd nativeAppInstallAd;
    NativeContentAd nativeContentAd;
    /**
     * Set only at the end of the four-step animation chain; until then onBackPressed does nothing,
     * including when reached from the back button view.
     */
    private boolean animationDone = false;
    /**
     * Limits the animation to the first time the window gains focus, so later focus changes don't
     * restart it.
     */
    private boolean animationStarted;

    /**
     * Position in adSources being tried; resetAndLoad sets it to 0 and each load failure advances
     * it by one.
     */
    private int adIndex = 0;
    /**
     * Never null or empty after loadAdSources, which falls back to a single admob entry.
     */
    private List<String> adSources;
    /**
     * Both start at 0, so the first time check in loadAd always passes; values are
     * System.currentTimeMillis milliseconds.
     */
    private long lastFacebookTime = 0;
    private long lastAdmobTime = 0;

    // Interstitial ad object
    private InterstitialAd interstitialAd = null;
    // Whether an interstitial has been shown, and whether the back press was taken over by one
    private boolean adShown;
    /**
     * adHandled is only set true together with adShown, so while adShown is false it is false and
     * onBackPressed finishes.
     */
    private boolean adHandled;

    /**
     * Looks the container up again rather than relying on bindViews; if the layout lacks it, the
     * inflated view is dropped and nothing is shown. removeAllViews lets a later loaded ad replace
     * an earlier one in the same slot.
     */
    private void showNativeAppInstallAd(NativeAppInstallAd appInstallAd) {
        adContainer = (FrameLayout) findViewById(R.id.admob_container);

        // Inflated with no parent, so the layout's root layout attributes are not applied; addView
        // gives it the container's default parameters.
        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_wallpaper_result_appinstall_full_native_ad, null);

        if (adContainer != null) {
            bindAppInstallAd(appInstallAd, appInstallAdView);

            adContainer.removeAllViews();
            adContainer.addView(appInstallAdView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers each child view with the ad view before filling it, and calls setNativeAd last so
     * the SDK sees the asset views already in place.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView appInstallAdView) {
        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.nativeAdTitle));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.nativeAdIcon));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.nativeAdBody));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.nativeAdCallToAction));
        appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));

        ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();

        // Only the first image is shown; with no images the image view keeps whatever the layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        appInstallAdView.setNativeAd(appInstallAd);
    }

    private void showNativeContentAd(NativeContentAd contentAd) {
        adContainer = (FrameLayout) findViewById(R.id.admob_container);
        NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_wallpaper_result_content_full_native_ad, null);

        if (adContainer != null) {
            bindContentAd(contentAd, contentAdView);

            adContainer.removeAllViews();
            adContainer.addView(contentAdView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as bindAppInstallAd, but the logo slot uses the nativeAdIcon view, and headline
     * and body go through Html.fromHtml so markup in them renders as styled text.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.nativeAdTitle));
        contentAdView.setImageView(contentAdView.findViewById(R.id.adcontent_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.nativeAdBody));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.nativeAdCallToAction));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.nativeAdIcon));

        ((TextView) contentAdView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) contentAdView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());

        final List<com.google.android.gms.ads.formats.NativeAd.Image> contentAdImages = contentAd.getImages();
        if (contentAdImages.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(contentAdImages.get(0).getDrawable());
        }

        final com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
        // Content ads may lack a logo; the view is hidden then and made visible otherwise.
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(contentAd);
    }

    // Tries the ad source configured at the given position of the list
    private void loadAd(int index) {
        try {
            // An index past the end ends the fallback chain, and the slot keeps what it had.
            if (index >= adSources.size()) {
                return;
            }
            // Falls back to admob if the lookup throws.
            String adSource = "admob";
            try {
                adSource = adSources.get(index);
            } catch (Exception e) {

            }
            if ("facebook".equalsIgnoreCase(adSource)) {
                if ((System.currentTimeMillis() - lastFacebookTime) > (10 * 60 * 1000)) {
                    lastFacebookTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(adSource)) {
                // Admob is limited to one request per 2 minutes (120000 ms). A failed load
                // followed by another admob entry inside that window requests nothing: with
                // sources admob, admob, index 1 is skipped and, since no load runs to fail, the
                // chain stops there.
                if ((System.currentTimeMillis() - lastAdmobTime) > (2 * 60 * 1000)) {
                    loadAdmobAd();
                    lastAdmobTime = System.currentTimeMillis();
                }
            } else if ("none".equalsIgnoreCase(adSource)) {
                hideAdContainer();
            } else {
                // Any other name falls back to admob with a 10-minute limit that shares
                // lastAdmobTime with the admob branch.
                if ((System.currentTimeMillis() - lastAdmobTime) > (10 * 60 * 1000)) {
                    loadAdmobAd();
                    lastAdmobTime = System.currentTimeMillis();
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * onWindowFocusChanged uses these fields, so this runs in onCreate before the window can gain
     * focus.
     */
    private void bindViews() {
        backView = findViewById(R.id.ll_back);
        faceView = findViewById(R.id.rl_face);
        phoneImage = (ImageView) findViewById(R.id.iv_phone);
        twinkleImage = (ImageView) findViewById(R.id.iv_twink);
        titleLayout = findViewById(R.id.ll_title);
        descText = (TextView) findViewById(R.id.tv_des);
        adContainer = (FrameLayout) findViewById(R.id.admob_container);

        backView.setOnClickListener(this);
    }

    private void initAds() {
        loadAdSources();
    }

    /**
     * Asks the config manager for the networks listed under SAVE_RESULT; an exception is printed
     * and treated like an empty result.
     */
    private void loadAdSources() {
        try {
            adSources = AdConfigManager.getInstance(getApplicationContext(), (AppLockApplication) getApplication()).getAdNetworks(getApplicationContext(), "SAVE_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adSources == null || adSources.size() == 0) {
            adSources = new ArrayList<String>();
            adSources.add("admob");
        }
    }

    /**
     * Starts the chain from the first source; called once from onCreate after initAds.
     */
    private void resetAndLoad() {
        adIndex = 0;
        loadAd(adIndex);
    }

    /**
     * Requests one ad that may come back as either an app install or a content ad. The matching
     * listener displays it and AdLoadListener handles failure. The application context keeps the
     * loader itself from holding the activity.
     */
    private void loadAdmobAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new NativeAppInstallAdListener(this));
        builder.forContentAd(new NativeContentAdListener(this));
        builder.withAdListener(new AdLoadListener(this)).build().loadAd(AdRequestFactory.newAdRequestBuilder().build());
    }

    /**
     * Static with a weak reference, so a pending load does not keep a finished activity in memory;
     * results arriving after finishing are dropped.
     */
    public static class NativeAppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        private WeakReference<SaveModeResultActivity> activityRef;

        public NativeAppInstallAdListener(SaveModeResultActivity activity) {
            activityRef = new WeakReference<SaveModeResultActivity>(activity);
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            SaveModeResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && nativeAppInstallAd != null) {
                try {
                    activity.showNativeAppInstallAd(nativeAppInstallAd);
                    // Recorded only if showing did not throw.
                    activity.nativeAppInstallAd = nativeAppInstallAd;
                } catch (Exception e) {
                }
            }
        }
    }

    public static class NativeContentAdListener implements NativeContentAd.OnContentAdLoadedListener {

        private WeakReference<SaveModeResultActivity> activityRef;

        public NativeContentAdListener(SaveModeResultActivity activity) {
            activityRef = new WeakReference<SaveModeResultActivity>(activity);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            SaveModeResultActivity activity = activityRef.get();

            if (activity != null && !activity.isFinishing() && nativeContentAd != null) {
                try {
                    activity.showNativeContentAd(nativeContentAd);
                    activity.nativeContentAd = nativeContentAd;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only failure is acted on: each failure advances to the next configured source until loadAd
     * runs past the end of the list.
     */
    public static class AdLoadListener extends com.google.android.gms.ads.AdListener {
        private WeakReference<SaveModeResultActivity> activityRef;

        public AdLoadListener(SaveModeResultActivity activity) {
            activityRef = new WeakReference<SaveModeResultActivity>(activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            SaveModeResultActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.adIndex++;
                activity.loadAd(activity.adIndex);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    private void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until animationDone. With adShown false, it tries the same three ad kinds as
     * onCreate; if one starts, the activity stays open and a later back press finishes it. If no
     * ad is available, or the application reports one already showing, it finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (animationDone) {

            if (adShown == false) {

                AppLockApplication application = (AppLockApplication) getApplication();
                if (!application.isAdShowing()) {
                    if (application.getNativeContentAd() != null) {
                        adHandled = true;
                        adShown = true;
                        AdmobInterstitialNativeAdActivity.start(this);

                    } else if (application.getNativeAd() != null) {
                        adHandled = true;
                        adShown = true;
                        AdmobInterstitialNativeAdActivity.start(this);
                    } else {
                        interstitialAd = application.getInterstitialAd();
                        if (interstitialAd != null) {
                            adShown = true;
                            interstitialAd.show();
                            // Marks an interstitial as showing, so the isAdShowing checks here and
                            // in onCreate skip other ads while the flag stays set.
                            application.setAdShowing(true);
                            adHandled = true;

                        } else {
                            adHandled = false;

                        }
                    }
                }

                if (!adHandled) {

                    finish();
                }

            } else {
                finish();
            }

        }
    }


    @Override
    public void onClick(View v) {
        // The back view goes through onBackPressed, so it is ignored until the animation finishes
        // and may show an ad first.
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(getResources().getColor(R.color.guide_color_primary));
        }

        setContentView(R.layout.activity_save_mode_result);

        AppLockApplication application = (AppLockApplication) getApplication();
        // Skips every full-screen ad if the application already reports one showing; adShown then
        // stays false, so the first back press gets another chance.
        if (!application.isAdShowing()) {
            if (application.getNativeContentAd() != null) {
                adShown = true;
                AdmobInterstitialNativeAdActivity.start(this);


            } else if (application.getNativeAd() != null) {
                adShown = true;
                AdmobInterstitialNativeAdActivity.start(this);
            } else {
                interstitialAd = application.getInterstitialAd();
                if (interstitialAd != null) {
                    adShown = true;
                    interstitialAd.show();
                    application.setAdShowing(true);

                }
            }


        }
        // Views are bound after the full-screen attempt, and the native ad chain starts whether or
        // not a full-screen ad was launched.
        bindViews();
        initAds();
        resetAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the native ads that were displayed; each is nulled so it is destroyed only
        // once.
        if (nativeAppInstallAd != null) {
            nativeAppInstallAd.destroy();
            nativeAppInstallAd = null;
        }
        if (nativeContentAd != null) {
            nativeContentAd.destroy();
            nativeContentAd = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on first focus, when views have been measured, so the widths used below are real.
        if (hasFocus && (!animationStarted)) {
            animationStarted = true;
            phoneImage.setAlpha(0.0f);
            twinkleImage.setAlpha(0.0f);
            descText.setAlpha(0.0f);
            descText.setVisibility(View.VISIBLE);
            // Centres faceView within the title layout's width using integer division; for
            // example, a 1080-wide title and a 200-wide face give x = 440. The later
            // translationX(0) slides it back to its layout position.
            faceView.setX(titleLayout.getMeasuredWidth() / 2 - faceView.getMeasuredWidth() / 2);
            // Chained end actions run the steps in order: phone 1000 ms, twinkle 400 ms, face
            // slide 600 ms, description 300 ms. Back is therefore accepted about 2300 ms after
            // first focus.
            phoneImage.animate().alpha(1.0f).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    twinkleImage.animate().alpha(1.0f).setDuration(400).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            faceView.animate().translationX(0).setDuration(600).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    descText.animate().alpha(1.0f).setDuration(300).withEndAction(new Runnable() {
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
