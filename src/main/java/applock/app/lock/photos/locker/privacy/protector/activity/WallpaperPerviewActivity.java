/*
 * Shows a full-screen preview of one wallpaper, downloads its image or video on background threads
 * when no local copy exists, and then applies it. The home screen gets it through WallpaperManager
 * or through the app's own video wallpaper service; the app lock screen gets it by storing its
 * paths through WallpaperUtils. The worker threads report back by posting numbered messages to a
 * MessageHandler that holds the activity weakly, and that handler shows the file, reports errors,
 * restores the UI or moves on to WallpaperResultActivity. fileName, cut from wallpaperInfo.name in
 * showWallpaperIfDownloaded, is the shared piece every later path is built from, so that method
 * has to run before any download or apply. A native ad is requested on create and retried after a
 * failure at most once every two minutes, and an interstitial may be requested when a wallpaper is
 * applied.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.data.TimedFlag;
import applock.app.lock.photos.locker.privacy.protector.manager.RemoteDataLoader;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperDao;
import applock.app.lock.photos.locker.privacy.protector.module.database.LikedWallpaperDao;
import applock.app.lock.photos.locker.privacy.protector.module.database.WallPaperLikeBean;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.service.VideoWallpaperService;
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;
import applock.app.lock.photos.locker.privacy.protector.util.BitmapLoader;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.util.image.ImageFetcher;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordDotText;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordView;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;
import applock.app.lock.photos.locker.privacy.protector.util.video.LiveWallpaperPlayer;
import applock.app.lock.photos.locker.privacy.protector.util.video.SurfaceViewSink;
import applock.app.lock.photos.locker.privacy.protector.view.LikeView.LikeView;
import applock.app.lock.photos.locker.privacy.protector.view.LoadingView;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.SavePicProgressDialog;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Preview screen for the wallpaper passed as the "wallpaper_info" extra. It downloads the
 * wallpaper when no local copy exists and shows it behind a lock view that is drawn in the user's
 * lock style but cannot be used. It then applies the wallpaper to the home screen or to the app
 * lock screen. wallpaperInfo.type picks the kind: 100 is handled as an image and 103 as a video.
 * Any other value is neither downloaded nor shown.
 */
public class WallpaperPerviewActivity extends BaseDataActivity implements View.OnClickListener {

    /**
     * Host view into which onCreate inflates either the number pad or the pattern grid, chosen by
     * the saved lock mode; it stays empty for any other mode.
     */
    private ViewGroup lockContainer;
    private SurfaceView videoSurfaceView;
    private ImageView bgImageView;
    private ImageView tempImageView;
    private View backButton;
    private View volumeButton;


    /**
     * Description of the previewed wallpaper, read once from the "wallpaper_info" extra. Its id,
     * type, name, tag, author, likeCount and hasVoice steer every later step, and likeCount is
     * changed in place when the like is toggled.
     */
    private LockSettings wallpaperInfo;
    /**
     * Row inserted into or deleted from the liked-wallpaper table; photoId is wallpaperInfo.id and
     * likeState records whether the wallpaper was already liked when the screen opened.
     */
    private WallPaperLikeBean likeBean;
    /**
     * Last path segment of wallpaperInfo.name, set in showWallpaperIfDownloaded. Image, video,
     * thumbnail and blur paths all append it to their directory, so it must be set before any of
     * them is built.
     */
    private String fileName;

    private PasswordView passwordView;
    private PatternView patternView;
    private ThemeResources lockStyle;

    private PasswordDotText passwordDotText;

    /**
     * Dialog that message 4 dismisses if it is showing and that onDestroy also closes.
     */
    private SavePicProgressDialog loadingDialog;
    private View loadingDialogView;
    private View dialogMaskView;
    private View dialogMaskExternalView;
    private View bottomLayout;

    private TextView saveButton;
    private WallpaperManager wallpaperManager;
    private PopupWindow setWallpaperPopup;
    /**
     * Value of the "from" extra. "hasDownload" means wallpaperInfo.name is already a local image
     * path, so downloading and the author and like row are skipped. The value is passed on to
     * WallpaperResultActivity.
     */
    private String fromSource = null;
    private ImageView volumeImage;
    private TextView downloadButton;
    /**
     * True from prepareExit until message 4 clears it; while set, onBackPressed returns at once,
     * so the screen cannot be left while a wallpaper is being applied.
     */
    private boolean exitInProgress = false;
    /**
     * Mirrors the volume button; it starts false because showVideoWallpaper always mutes playback
     * first.
     */
    private boolean volumeOn = false;
    private boolean adRequested = false;
    private View loadingLayout;
    private long startTime = 0l;
    private ProgressBar progressBar;
    private TextView loadingProgressText;
    private LoadingView loadingView;
    private View contentLayout;
    private View loadingContainer;
    private TextView authorNameView;
    private TextView likeCountView;
    private LikeView likeView;
    private View wallpaperInfoLayout;
    /**
     * Player for the video preview, created in showVideoWallpaper; the lifecycle methods pause,
     * restart and stop it only when it exists.
     */
    private LiveWallpaperPlayer videoPlayer;
    /**
     * Receives every worker-thread result by code (1 show the download, 2 download failed, 3 and 5
     * applied, 4 apply failed, 6 progress) and runs it on the main thread, where views may be
     * touched.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Ad networks configured for the preview; loadAdIfDue uses only its size, as the upper bound
     * for the failure index.
     */
    private List<String> wallpaperAdTypes;
    /**
     * Interstitial networks, indexed by adIndex in showInterstitialAd.
     */
    private List<String> interstitialAdTypes;
    NativeContentAd nativeContentAd;
    NativeAppInstallAd nativeAppInstallAd;
    private LinearLayout nativeAdLayout;

    /**
     * Gate for making preview_ad_layout visible when a native ad arrives; it starts true and
     * message 1 sets it true again.
     */
    private boolean adShown = true;
    /**
     * Native ad load failures since resetAdIndex; each failure passes the new count to loadAdIfDue
     * as the next index to try.
     */
    private int adFailCount = 0;
    private long adTimestamp = 0;
    // 记录上次请求广告的时间，两分钟内不重复请求
    private long lastAdTime = 0;
    private FrameLayout admobContainer;
    /**
     * Index into interstitialAdTypes; it starts at 0, so the first configured interstitial network
     * is the one used.
     */
    public int adIndex = 0;

    /**
     * Builds one AdMob request that accepts either an app-install or a content native ad;
     * whichever arrives is rendered by its listener, and a failure goes to AdFailureListener,
     * which may request again through loadAdIfDue.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new AppInstallAdLoadedListener(this));
        builder.forContentAd(new ContentAdLoadedListener(this));

        //load
        builder.withAdListener(new AdFailureListener(this)).build().loadAd(AdRequestFactory.newAdRequestBuilder().build());
    }

    /**
     * Reads the "RESULT_INTERSTITIAL" network list. A thrown error is only logged, and a null or
     * empty result falls back to a single "admob" entry, so showInterstitialAd has at least one
     * entry to index.
     */
    private void loadInterstitialConfig() {
        try {
            interstitialAdTypes = AdConfigManager.getInstance(getApplicationContext(), (AppLockApplication) getApplication()).getAdNetworks(getApplicationContext(), "RESULT_INTERSTITIAL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (interstitialAdTypes == null || interstitialAdTypes.size() == 0) {
            interstitialAdTypes = new ArrayList<String>();
            interstitialAdTypes.add("admob");
        }
    }

    /**
     * Handler bound to the main looper, holding the activity through a WeakReference so queued or
     * delayed messages do not keep a closed screen in memory; messages that arrive after the
     * activity is collected or finishing are dropped.
     */
    public static class MessageHandler extends Handler {

        private WeakReference<WallpaperPerviewActivity> activityRef;

        MessageHandler(WallpaperPerviewActivity activity) {
            activityRef = new WeakReference<WallpaperPerviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WallpaperPerviewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                // Download finished: shows the new local file for the wallpaper's type. Any type
                // other than 100 or 103 shows nothing and leaves the loading layout up.
                case 1:
                    activity.adShown = true;
                    if (activity.wallpaperInfo.type == 100) {
                        activity.showLocalImage();
                    } else if (activity.wallpaperInfo.type == 103) {
                        activity.showVideoWallpaper();
                    }
                    break;
                // Download failed: after the long toast the activity finishes, returning the user
                // to the previous screen.
                case 2:
                    Toast.makeText(activity, activity.getString(R.string.network_error_try_again), Toast.LENGTH_LONG).show();
                    if (activity.downloadButton != null)
                        activity.downloadButton.setVisibility(View.VISIBLE);
                    activity.finish();
                    break;
                case 3:
                    // Lock screen (3) and home screen (5) store the wallpaper's id under
                    // different keys.
                    SharedPrefsHelper.getLocalStatePrefs(activity).edit().putLong("current_wallpaper_id", activity.wallpaperInfo.id).apply();
                    Intent intent = new Intent(activity, WallpaperResultActivity.class);
                    intent.putExtra("from", activity.fromSource);
                    activity.startActivity(intent);

                    activity.finish();
                    break;
                // Applying failed: undoes prepareExit by hiding the loading and mask views,
                // showing the bottom bar, re-enabling save and back and clearing exitInProgress,
                // so the user can try again. If any of those views is null the reset is skipped,
                // but the toast still appears.
                case 4:
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    if (activity.loadingDialogView != null && activity.dialogMaskView != null &&
                            activity.bottomLayout != null && activity.saveButton != null && activity.backButton != null && activity.dialogMaskExternalView != null) {
                        activity.loadingDialogView.setVisibility(View.GONE);
                        activity.dialogMaskView.setVisibility(View.GONE);
                        activity.dialogMaskExternalView.setVisibility(View.GONE);
                        activity.bottomLayout.setVisibility(View.VISIBLE);
                        activity.exitInProgress = false;
                        activity.saveButton.setEnabled(true);
                        activity.backButton.setEnabled(true);
                    }
                    ToastUtils.showToast(activity, activity.getString(R.string.crop_fail));
                    break;
                // Home-screen wallpaper applied: the same flow as case 3, with the home-screen
                // key.
                case 5:
                    SharedPrefsHelper.getLocalStatePrefs(activity).edit().putLong("current_home_wallpaper_id", activity.wallpaperInfo.id).apply();
                    intent = new Intent(activity, WallpaperResultActivity.class);
                    intent.putExtra("from", activity.fromSource);
                    activity.startActivity(intent);

                    activity.finish();
                    break;
                // Progress update: arg1 is both formatted into the downloading text and set as the
                // bar's progress.
                case 6:
                    if (activity.loadingProgressText != null) {
                        activity.loadingProgressText.setText(activity.getString(R.string.wallpaper_downloading, msg.arg1));
                    }
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    }


    /**
     * Delivers a loaded app-install ad. If rendering throws, the empty catch swallows it and the
     * ad is not kept in nativeAppInstallAd.
     */
    public static class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        private WeakReference<WallpaperPerviewActivity> activityRef;

        public AppInstallAdLoadedListener(WallpaperPerviewActivity activity) {
            activityRef = new WeakReference<WallpaperPerviewActivity>(activity);
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            WallpaperPerviewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            if (ad != null) {
                try {
                    activity.showAppInstallAd(ad);
                    //save nativeAppInstallAd
                    activity.nativeAppInstallAd = ad;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Delivers a loaded content ad. If rendering throws, the ad is dropped silently and
     * nativeContentAd is not set.
     */
    public static class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
        private WeakReference<WallpaperPerviewActivity> activityRef;

        public ContentAdLoadedListener(WallpaperPerviewActivity activity) {
            activityRef = new WeakReference<WallpaperPerviewActivity>(activity);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            WallpaperPerviewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            if (ad != null) {
                try {
                    activity.showContentAd(ad);
                    //save nativeContentAd
                    activity.nativeContentAd = ad;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only failures are acted on. Example with the two-entry fallback list: the first failure
     * makes the count 1, which passes the size check, but a reload happens only if more than
     * 120000 ms have passed since the last request; a second failure makes it 2 and retries stop.
     */
    public static class AdFailureListener extends AdListener {
        private WeakReference<WallpaperPerviewActivity> activityRef;

        public AdFailureListener(WallpaperPerviewActivity activity) {
            activityRef = new WeakReference<WallpaperPerviewActivity>(activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            WallpaperPerviewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            activity.adFailCount++;
            //failed to load Ad, load next
            activity.loadAdIfDue(activity.adFailCount);

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    /**
     * Renders an app-install ad into layout_admob inside preview_ad_layout, replacing any earlier
     * ad and hiding nativeAdContainer. preview_ad_layout itself is shown only while adShown is
     * true and the activity is not finishing; if layout_admob is missing, the inflated view is
     * discarded and nothing changes.
     */
    private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        admobContainer = (FrameLayout) findViewById(R.id.preview_ad_layout).findViewById(R.id.layout_admob);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                .inflate(R.layout.admob_preview_new_banner_appinstall_native_ad, null);
        if (admobContainer != null) {
            bindAppInstallAd(nativeAppInstallAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (nativeAdLayout != null)
                nativeAdLayout.setVisibility(View.GONE);
            if (adShown && !isFinishing()) {
                findViewById(R.id.preview_ad_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps headline, body, call to action and icon onto the inflated layout's views. If getIcon()
     * returns null, the exception reaches the empty catch in onAppInstallAdLoaded, and since
     * binding happens before addView, the ad is neither shown nor kept.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

        // Populate the Ad view with the Ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native Ad view with this Ad.
        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Same placement rules as showAppInstallAd, applied to a content ad and its own layout.
     */
    private void showContentAd(NativeContentAd nativeContentAd) {
        admobContainer = (FrameLayout) findViewById(R.id.preview_ad_layout).findViewById(R.id.layout_admob);
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                .inflate(R.layout.admob_preview_new_banner_content_native_ad, null);
        if (admobContainer != null) {
            bindContentAd(nativeContentAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if(nativeAdLayout!=null)
                nativeAdLayout.setVisibility(View.GONE);
            if (adShown && !isFinishing()) {
                findViewById(R.id.preview_ad_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Headline and body pass through Html.fromHtml, so markup in them is rendered, while the call
     * to action is set as plain text.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        // Populate the Ad view with the Ad assets.
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // The logo slot takes the advertiser logo; without one it falls back to the ad's first
        // image, and with neither it keeps whatever the layout already holds.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            List<NativeAd.Image> images = nativeContentAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getLogoView()).setImageDrawable(
                        images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native Ad view with this Ad.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Scans at most 100 running services for an exact class-name match. Any exception is swallowed
     * and reported as not running. Called from background threads in setLiveWallpaper and
     * onActivityResult.
     */
    private boolean isServiceRunning(Context ctx, String className) {
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) ctx
                    .getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> servicesList = activityManager
                    .getRunningServices(100);
            if (servicesList.size() > 0) {
                for (int i = 0; i < servicesList.size(); i++) {
                    if (servicesList.get(i).service.getClassName().toString()
                            .equals(className)) {
                        isRunning = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isRunning;
    }

    /**
     * Requests another native ad only while failedIndex is below the number of preview networks
     * and more than 120000 ms have passed since lastAdTime. Example: at onCreate lastAdTime is 0,
     * so the elapsed time equals the clock value and the first request goes out; a failure seconds
     * later is held back. configKey is set to "admob", so the first branch is the one taken, and
     * exceptions are swallowed.
     */
    private void loadAdIfDue(int failedIndex) {

        try {
            if (failedIndex < wallpaperAdTypes.size()) {
                String configKey = "admob";
                if ("admob".equalsIgnoreCase(configKey)) {
                    if (System.currentTimeMillis() - lastAdTime > 120000) {
                        // fetch Admob Ad
                        loadNativeAd();
                        lastAdTime = System.currentTimeMillis();
                    }
                } else if ("none".equalsIgnoreCase(configKey)) {
                    //do nothing
                } else {
                    if (System.currentTimeMillis() - lastAdTime > 120000) {
                        loadNativeAd();
                        lastAdTime = System.currentTimeMillis();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the screen from the "wallpaper_info" extra: blurred and plain previews of
     * wallpaperInfo.tag while loading, the author and like row, a lock view that takes no input,
     * then ads, and finally the local file if one exists. wallpaperInfo is dereferenced without a
     * null check, so the extra is required.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        fromSource = getIntent().getStringExtra("from");
        setContentView(R.layout.activity_wallpaper_perview);
        ImageView backImageView = (ImageView) findViewById(R.id.img_shadow_bg);
        tempImageView = (ImageView) findViewById(R.id.img_temp);
        wallpaperInfo = (LockSettings) getIntent().getSerializableExtra("wallpaper_info");
        // The blurred copy (radius 15, sampling 2) fills the shadow background; the sharp copy
        // goes into tempImageView, which hideLoading hides once the real file is displayed.
        GlideRequestManagers.with(this)
                .load(wallpaperInfo.tag)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(15, 2)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(0)
                .into(backImageView);
        GlideRequestManagers.with(this)
                .load(wallpaperInfo.tag)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(0)
                .into(tempImageView);
        downloadButton = (TextView) findViewById(R.id.tv_download);

        downloadButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressText = (TextView) findViewById(R.id.tv_loading_progress);
        loadingProgressText.setText(getString(R.string.wallpaper_downloading, 0));
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        contentLayout = findViewById(R.id.content_layout);
        volumeButton = findViewById(R.id.volume_btn);
        volumeButton.setOnClickListener(this);
        volumeImage = (ImageView) findViewById(R.id.volume_img);
        bgImageView = (ImageView) findViewById(R.id.img_bg);
        videoSurfaceView = (SurfaceView) findViewById(R.id.video_bg);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        lockContainer = (ViewGroup) findViewById(R.id.lock_lionlockview);
        saveButton = (TextView) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        passwordDotText = (PasswordDotText) findViewById(R.id.tv_password);
        // Puts the video surface on top of the window's other content so its frames are not
        // covered by the views around it.
        videoSurfaceView.setZOrderOnTop(true);
        videoSurfaceView.setZOrderMediaOverlay(true);
        loadingDialogView = findViewById(R.id.dialog_loading);
        dialogMaskView = findViewById(R.id.show_dialog_mask_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        dialogMaskExternalView = findViewById(R.id.show_dialog_mask_external_view);
        loadingContainer = findViewById(R.id.v_loading);
        loadingView = (LoadingView) loadingContainer.findViewById(R.id.lv);
        wallpaperInfoLayout = findViewById(R.id.ll_wallpaper_info);
        authorNameView = (TextView) findViewById(R.id.tv_author_name);
        likeView = (LikeView) findViewById(R.id.likeview);
        likeCountView = (TextView) findViewById(R.id.tv_like);
        // The initial like state comes from the local database, keyed by wallpaperInfo.id.
        // The count shown is wallpaperInfo.likeCount.
        LikedWallpaperDao likedWallpaperDao = (LikedWallpaperDao) DaoFactory.getInstance().getDao(2);
        likeBean = new WallPaperLikeBean();
        likeBean.photoId = wallpaperInfo.id;
        if (likedWallpaperDao.isLiked(wallpaperInfo.id)) {
            likeView.setChecked(true);
            likeBean.likeState = 1;
        } else {
            likeView.setChecked(false);
            likeBean.likeState = 0;
        }
        // likeCount is shown as stored here; later decrements in onClick are clamped so the
        // display does not go below zero.
        likeCountView.setText("" + wallpaperInfo.likeCount);
        likeView.setOnClickListener(this);
        if (!TextUtils.isEmpty(wallpaperInfo.author))
            authorNameView.setText(wallpaperInfo.author);

        // Wallpapers opened from the downloaded list hide the author and like row.
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("hasDownload")) {
            wallpaperInfoLayout.setVisibility(View.GONE);
        }

        // lockStyle must be chosen before the mode branch below, which reads button colors,
        // backgrounds and pattern icons from it.
        initLockStyle(this);
        // Mode 1 draws the number pad and mode 0 the pattern grid; any other value leaves
        // lockContainer empty, although a pattern style is still chosen.
        int lockMode = SharedPrefsHelper.getLocalSettingPrefs(this).getInt("locker_setting_locker_mode", 0);
        if (1 == lockMode) {
            if (passwordView == null) {
                LayoutInflater.from(this).inflate(R.layout.view_lock_number, lockContainer, true);
                passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);
                // The right key, the dot text and haptics are disabled, and the pad starts with an
                // empty password, so it displays the user's style without taking an entry.
                lockContainer.findViewById(R.id.numlock_bRight).setEnabled(false);
                // The dot text found earlier in the activity layout is replaced by the one inside
                // the inflated pad, and that one is what gets styled and shown.
                passwordDotText = (PasswordDotText) lockContainer.findViewById(R.id.tv_password);
                passwordDotText.setPrefType(1);
                passwordDotText.setTextColor(getResources().getColor(R.color.text_level20));
                passwordDotText.setEnabled(false);
                passwordView.setTactileFeedbackEnabled(false);
                passwordView.setSwitchButtons(true);
                passwordView.setVisibility(View.VISIBLE);

                passwordView.setPassword("");
                passwordDotText.setText("");
                passwordDotText.setVisibility(View.VISIBLE);
                passwordView.reset();
            }
            passwordView.setButtonTextColors(lockStyle.getButtonTextColors(this));
            passwordView.setButtonBackgrounds(lockStyle.getButtonBackgrounds(this));
            passwordView.setBackSpaceButtonBackground(lockStyle.getBackSpaceBackground(this));
            passwordView.setVisibility(View.VISIBLE);
            passwordDotText.setVisibility(View.VISIBLE);
        } else if (0 == lockMode) {
            if (patternView == null) {
                LayoutInflater.from(this).inflate(R.layout.view_lock_pattern_applock, lockContainer, true);
                patternView = (PatternView) lockContainer.findViewById(R.id.passwordPatternView);
                patternView.setPrefType(1);
                patternView.setTactileFeedbackEnabled(false);
                // A disabled, cleared 3x3 grid that then receives the style's untouched and
                // touched icons and its line color.
                patternView.setEnabled(false);
                patternView.setSize(3);
                patternView.setVisibility(View.VISIBLE);
                patternView.clearPattern();
            }
            patternView.setmUntouchedIconRes(lockStyle.getUntouchedIconRes(this));
            patternView.setmTouchedIconRes(lockStyle.getTouchedIconRes(this));
            patternView.setmLineColorRes(lockStyle.getLineColorRes(this));
            patternView.setVisibility(View.VISIBLE);
        }

        // initAds must run before resetAdIndex, because loadAdIfDue reads wallpaperAdTypes.
        // showWallpaperIfDownloaded comes last because it may call hideLoading, which uses the
        // views found above.
        initAds();
        resetAdIndex();

        loadInterstitialConfig();

        showWallpaperIfDownloaded();
    }

    /**
     * Restarts the failure count and makes the first native ad request. Index 0 is below any
     * non-empty list, and lastAdTime 0 passes the two-minute check.
     */
    private void resetAdIndex() {
        adFailCount = 0;
        loadAdIfDue(adFailCount);
    }

    /**
     * Fills wallpaperAdTypes, falling back to two entries, and looks up the native ad container
     * that rendered AdMob ads hide.
     */
    private void initAds() {
        loadWallpaperAdTypes();
        initAdContainer();
    }

    private void initAdContainer() {
        nativeAdLayout = (LinearLayout) findViewById(R.id.preview_ad_layout).findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Maps the stored "btn_style_type" id to a style object in two steps, first id to an index
     * from 0 to 3, then index to class. Unknown ids, including both default ids, keep index -1 and
     * get the default style. Example: mode 1 with "lionmobi.ezlocker.unlock_type_number3" gives
     * index 2 and NumberStyle3. Every mode other than 1 uses the pattern family.
     */
    public void initLockStyle(Context context) {
        int lockMode = SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_locker_mode", 0);
        if (1 == lockMode) {
            int styleIndex = -1;
            String lockStyleId = SharedPrefsHelper.getLocalSettingPrefs(context).getString("btn_style_type",
                    "lionmobi.ezlocker.unlock_type_number_normal");
            switch (lockStyleId) {
                case "lionmobi.ezlocker.unlock_type_number1":
                    styleIndex = 0;
                    break;
                case "lionmobi.ezlocker.unlock_type_number2":
                    styleIndex = 1;
                    break;
                case "lionmobi.ezlocker.unlock_type_number3":
                    styleIndex = 2;
                    break;
                case "lionmobi.ezlocker.unlock_type_number4":
                    styleIndex = 3;
                    break;
            }
            switch (styleIndex) {
                case 0:
                    lockStyle = new NumberStyle1();
                    break;
                case 1:
                    lockStyle = new NumberStyle2();
                    break;
                case 2:
                    lockStyle = new NumberStyle3();
                    break;
                case 3:
                    lockStyle = new NumberStyle4();
                    break;
                default:
                    lockStyle = new NumberStyleDefault();
            }

        } else {
            int styleIndex = -1;
            String lockStyleId = SharedPrefsHelper.getLocalSettingPrefs(context).getString("btn_style_type",
                    "lionmobi.ezlocker.unlock_type_pattern_normal");
            switch (lockStyleId) {
                case "lionmobi.ezlocker.unlock_type_pattern1":
                    styleIndex = 0;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern2":
                    styleIndex = 1;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern3":
                    styleIndex = 2;
                    break;
                case "lionmobi.ezlocker.unlock_type_pattern4":
                    styleIndex = 3;
                    break;
            }
            switch (styleIndex) {
                case 0:
                    lockStyle = new PatternStyle1();
                    break;
                case 1:
                    lockStyle = new PatternStyle2();
                    break;
                case 2:
                    lockStyle = new PatternStyle3();
                    break;
                case 3:
                    lockStyle = new PatternStyle4();
                    break;
                default:
                    lockStyle = new PatternStyleDefault();
            }
        }
    }

    /**
     * Sets fileName, then shows the wallpaper without downloading when possible. Example: name
     * "a/b/abc.jpg" gives "abc.jpg", and a name with no "/" is used whole because lastIndexOf
     * returns -1. With "hasDownload", the image is read straight from wallpaperInfo.name, while
     * the video is looked up in the videos dir by fileName. If neither branch applies, the loading
     * layout stays until a download finishes.
     */
    public void showWallpaperIfDownloaded() {
        fileName = wallpaperInfo.name.substring(wallpaperInfo.name.lastIndexOf("/") + 1);
        boolean downloaded = WallpaperUtils.isWallpaperFileExists(this, wallpaperInfo);
        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("hasDownload")) {
            downloadButton.setVisibility(View.GONE);
            if (wallpaperInfo.type == 100) {
                String filePath = wallpaperInfo.name;
                showImageFile(filePath);
            } else if (wallpaperInfo.type == 103) {
                showVideoWallpaper();
            }
        } else if (downloaded) {
            downloadButton.setVisibility(View.GONE);
            if (wallpaperInfo.type == 100) {
                showLocalImage();
            } else if (wallpaperInfo.type == 103) {
                showVideoWallpaper();
            }
        }
    }

    /**
     * Sends the like change for wallpaperInfo.id through RemoteDataLoader; the local table and the
     * displayed count are handled in onClick.
     */
    public void saveLike(boolean like) {
        new RemoteDataLoader(this).updateRecord(like, wallpaperInfo.id);
    }

    /**
     * Dispatches on type. Any type other than 100 or 103 starts nothing, leaving the loading
     * layout up after onClick has already hidden the button.
     */
    public void downloadWallpaper() {
        if (wallpaperInfo.type == 100) {
            downloadImageWallpaper();
        } else if (wallpaperInfo.type == 103) {
            downloadLiveWallpaper();
        }
    }

    /**
     * Runs on a new thread and reports only through handler messages 1 and 2, which the handler
     * turns into UI changes on the main thread.
     */
    public void downloadImageWallpaper() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = wallpaperInfo.name;
                String filePath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator;
                // The handler is passed along with the URL and directory; the decode below expects
                // the saved file at this directory plus fileName.
                boolean success = BitmapLoader.downloadImage(url, filePath, handler);
                String blurFilePath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + "blur/";
                String blurPath = blurFilePath + fileName;
                File file = new File(blurFilePath);
                if (!file.exists()) file.mkdirs();
                if (success) {
                    try {
                        // Message 1 is sent before the database record is written, so the preview
                        // does not wait on it. A failure while decoding, blurring or saving is
                        // caught and still sends message 1, because the image file is already on
                        // disk.
                        Bitmap originBitmap = BitmapFactory.decodeFile(filePath + fileName);
                        WallpaperUtils.saveBlurredBitmap(WallpaperPerviewActivity.this, originBitmap, blurPath);
                        handler.sendEmptyMessage(1);
                        DownloadedWallpaperBean wallpaperBean = new DownloadedWallpaperBean();
                        wallpaperBean.uid = wallpaperInfo.id;
                        wallpaperBean.type = 100;
                        wallpaperBean.localBlurPath = blurPath;
                        wallpaperBean.localImgPath = filePath + fileName;
                        wallpaperBean.serverImgPath = wallpaperInfo.name;
                        wallpaperBean.serverThumbPath = wallpaperInfo.tag;
                        wallpaperBean.localThumbPath = filePath + fileName;
                        // A record is inserted only when none exists for this uid, and an existing
                        // row is left unchanged. The full image path is also stored as
                        // localThumbPath.
                        DownloadedWallpaperDao downloadedWallpaperDao = (DownloadedWallpaperDao) DaoFactory.getInstance().getDao(1);
                        DownloadedWallpaperBean downloadedWallpaper = downloadedWallpaperDao.getByUid(wallpaperBean.uid);
                        if (downloadedWallpaper == null)
                            downloadedWallpaperDao.insert(wallpaperBean);
                    } catch (Throwable e) {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    // Download failed: message 2 shows the network toast and closes the screen.
                    handler.sendEmptyMessage(2);
                }
            }

        }).start();
    }

    /**
     * Runs two independent threads, one for the video and one for the thumbnail and blurred image.
     * Both write the same record, keyed by wallpaperInfo.id, each reading and writing it
     * under one lock. On update each thread sets only its own fields, so whichever finishes second
     * keeps the other's paths. Only the video thread sends message 1 or 2, so the preview waits
     * on the video alone.
     */
    public void downloadLiveWallpaper() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = wallpaperInfo.name;
                String filePath = WallpaperUtils.getOnlineVideosDir(WallpaperPerviewActivity.this);
                // The video file is expected at the videos dir plus fileName, joined without a
                // separator, the same way showVideoWallpaper reads it.
                boolean success = BitmapLoader.downloadVideo(url, filePath, handler);
                long needDelayTime = 2500 + startTime - System.currentTimeMillis();
                if (success) {
                    // Message 1 goes out before the record is written, so playback starts without
                    // waiting on the database.
                    handler.sendEmptyMessage(1);
                    DownloadedWallpaperDao downloadedWallpaperDao = (DownloadedWallpaperDao) DaoFactory.getInstance().getDao(1);
                    synchronized (WallpaperPerviewActivity.this) {
                        DownloadedWallpaperBean wallpaperBean = downloadedWallpaperDao.getByUid(wallpaperInfo.id);
                        if (wallpaperBean != null) {
                            //update
                            wallpaperBean.type = 103;
                            wallpaperBean.localImgPath = filePath + fileName;
                            wallpaperBean.serverImgPath = wallpaperInfo.name;
                            wallpaperBean.serverThumbPath = wallpaperInfo.tag;
                            downloadedWallpaperDao.update(wallpaperBean);
                        } else {
                            wallpaperBean = new DownloadedWallpaperBean();
                            wallpaperBean.uid = wallpaperInfo.id;
                            wallpaperBean.type = 103;
                            wallpaperBean.localImgPath = filePath + fileName;
                            wallpaperBean.serverImgPath = wallpaperInfo.name;
                            wallpaperBean.serverThumbPath = wallpaperInfo.tag;
                            // hasVoice is written only when this thread creates the row; an update
                            // leaves the stored flag as it was.
                            if (wallpaperInfo.hasVoice)
                                wallpaperBean.hasVoice = 1;
                            else wallpaperBean.hasVoice = 0;
                            downloadedWallpaperDao.insert(wallpaperBean);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
        // Thumbnail and blur thread. It never reports to the handler, and an IOException while
        // fetching or saving is only logged, leaving the record without thumbnail and blur paths.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String blurFilePath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + "blur/";
                WallpaperUtils.createDirectories(blurFilePath);
                String blurPath = blurFilePath + fileName;
                try {
                    Bitmap bitmap = ImageFetcher.loadBitmap(wallpaperInfo.tag, null);
                    String thumbPath = WallpaperUtils.getThumbDir(WallpaperPerviewActivity.this);
                    // saveThumbnail receives only fileName, while the record stores the thumbnail
                    // directory plus fileName as localThumbPath.
                    WallpaperUtils.saveThumbnail(WallpaperPerviewActivity.this, bitmap, fileName);
                    WallpaperUtils.saveBlurredBitmap(WallpaperPerviewActivity.this, bitmap, blurPath);
                    // The bitmap is recycled only after both the thumbnail and the blurred copy
                    // have been saved from it.
                    if (bitmap != null) bitmap.recycle();
                    DownloadedWallpaperDao downloadedWallpaperDao = (DownloadedWallpaperDao) DaoFactory.getInstance().getDao(1);
                    synchronized (WallpaperPerviewActivity.this) {
                        DownloadedWallpaperBean wallpaperBean = downloadedWallpaperDao.getByUid(wallpaperInfo.id);
                        if (wallpaperBean != null) {
                            wallpaperBean.type = 103;
                            wallpaperBean.localThumbPath = thumbPath + fileName;
                            wallpaperBean.localBlurPath = blurPath;
                            downloadedWallpaperDao.update(wallpaperBean);
                        } else {
                            wallpaperBean = new DownloadedWallpaperBean();
                            wallpaperBean.uid = wallpaperInfo.id;
                            wallpaperBean.type = 103;
                            wallpaperBean.localThumbPath = thumbPath + fileName;
                            wallpaperBean.localBlurPath = blurPath;
                            if (wallpaperInfo.hasVoice)
                                wallpaperBean.hasVoice = 1;
                            else wallpaperBean.hasVoice = 0;
                            downloadedWallpaperDao.insert(wallpaperBean);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads the downloaded image from the online images dir by fileName, then switches from the
     * loading state to the content. Reached on the main thread from showWallpaperIfDownloaded or
     * message 1.
     */
    public void showLocalImage() {
        String path = WallpaperUtils.getOnlineImagesDir(this) + File.separator + fileName;
        File file = new File(path);
        GlideRequestManagers.with(this)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(0)
                .into(bgImageView);
        bgImageView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * Runs on a new thread because it queries running services and the package manager. If
     * VideoWallpaperService is already running, only the new path is broadcast and message 5
     * follows after 5000 ms. Otherwise the system live wallpaper picker opens with request code 16
     * and VideoWallpaperService preselected, the path is broadcast with isStart false, and
     * onActivityResult decides the outcome. Any exception sends message 4.
     */
    public void setLiveWallpaper(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isStart = isServiceRunning(WallpaperPerviewActivity.this, VideoWallpaperService.CLASS_NAME);
                try {
                    if (!isStart) {
                        Intent destIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        try {
                            // The packages that handle the live wallpaper change and the activity
                            // names that answer a chooser intent are each stored once as a JSON
                            // array, only while the stored value is empty and the query found at
                            // least one entry. Errors here are ignored so the picker still opens.
                            String store = SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).getString("pkg_change_wallpaper", "");
                            if (TextUtils.isEmpty(store)) {
                                List<ResolveInfo> apps = getPackageManager().queryIntentActivities(destIntent, 0);
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < apps.size(); i++) {
                                    ResolveInfo r = apps.get(i);
                                    String packageName = r.activityInfo.packageName;
                                    if (!TextUtils.isEmpty(packageName)) {
                                        jsonArray.put(packageName);
                                    }
                                }
                                if (jsonArray.length() > 0) {
                                    SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).edit().putString("pkg_change_wallpaper", jsonArray.toString()).commit();
                                }
                            }

                            String choices = SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).getString("pkg_choose", "");
                            if (TextUtils.isEmpty(choices)) {
                                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                                List<ResolveInfo> choiceList = getPackageManager().queryIntentActivities(chooser, 0);
                                JSONArray names = new JSONArray();
                                for (int i = 0; i < choiceList.size(); i++) {
                                    ResolveInfo r = choiceList.get(i);
                                    String choice = r.activityInfo.name;
                                    if (!TextUtils.isEmpty(choice)) {
                                        names.put(choice);
                                    }
                                }
                                if (names.length() > 0) {
                                    SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).edit().putString("pkg_choose", names.toString()).commit();
                                }
                            }
                        } catch (Exception exception) {
                        }

                        destIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(WallpaperPerviewActivity.this,
                                VideoWallpaperService.class));
                        startActivityForResult(destIntent, 16);
                        // The broadcast names its receiver class inside this package, so only
                        // VideoWallpaperService's receiver gets the new path.
                        Intent intent = new Intent("app_lock_video_change_path");
                        intent.setClassName(getPackageName(), VideoWallpaperService.VideoWallpaperBroadcastReceiver.class.getName());
                        intent.putExtra("path", path);
                        // isStart tells the receiver whether the service was already running when
                        // the path was sent.
                        intent.putExtra("isStart", isStart);
                        sendBroadcast(intent);

                    } else {
                        Intent intent = new Intent("app_lock_video_change_path");
                        intent.setClassName(getPackageName(), VideoWallpaperService.VideoWallpaperBroadcastReceiver.class.getName());
                        intent.putExtra("path", path);
                        intent.putExtra("isStart", isStart);
                        sendBroadcast(intent);
                        // No picker is needed when the service runs, so the result screen follows
                        // after 5000 ms.
                        handler.sendEmptyMessageDelayed(5, 5000);
                    }
                } catch (Exception e) {
                    // e.g. no picker handles the change: the screen is given back
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Handles the result of the live wallpaper picker, request code 16. RESULT_OK leads to message
     * 5 after 5000 ms. Any other result waits 2000 ms on a new thread and then checks the service:
     * running counts as applied (message 5), and not running counts as failed (message 4), which
     * gives the screen back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                handler.sendEmptyMessageDelayed(5, 5000);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isServiceRunning(WallpaperPerviewActivity.this, VideoWallpaperService.CLASS_NAME)) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * Back is ignored while exitInProgress is set; otherwise the result is RESULT_CANCELED before
     * the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (exitInProgress) return;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_download:
                // The button is hidden before the download starts, and recordAction then passes
                // wallpaperInfo.id to RemoteDataLoader while the download runs in the background.
                downloadButton.setVisibility(View.GONE);
                downloadWallpaper();
                recordAction();
                break;
            case R.id.save_btn:
                showSetWallpaperPopup();
                break;
            case R.id.volume_btn:
                // Toggles sound on the running player. With no player yet, only the flag and icon
                // change, and showVideoWallpaper will still start muted.
                if (volumeOn) {
                    volumeOn = false;
                    volumeImage.setImageResource(R.drawable.voice_off_shadow);
                    if (videoPlayer != null) videoPlayer.disableSound();
                } else {
                    volumeOn = true;
                    volumeImage.setImageResource(R.drawable.voice_on_shadow);
                    if (videoPlayer != null) videoPlayer.enableSound();
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.likeview:
                // likeView.canToggle decides whether the tap counts. A liked wallpaper is removed
                // from the liked table and its count drops, clamped for display: likeCount 0
                // becomes -1 in wallpaperInfo but shows "0". Otherwise it is inserted and the
                // count rises. A TimedFlag with the photo id and new state is posted on EventBus
                // in both cases.
                if (likeView.canToggle()) {
                    DaoFactory daoFactory = DaoFactory.getInstance();
                    LikedWallpaperDao likedWallpaperDao = (LikedWallpaperDao) daoFactory.getDao(2);
                    if (likeView.isChecked()) {
                        likedWallpaperDao.delete(likeBean);
                        saveLike(false);
                        likeCountView.setText("" + (--wallpaperInfo.likeCount < 0 ? 0 : wallpaperInfo.likeCount));
                        EventBus.getDefault().post(new TimedFlag(likeBean.photoId, false));
                    } else {
                        likedWallpaperDao.insert(likeBean);
                        saveLike(true);
                        likeCountView.setText("" + (++wallpaperInfo.likeCount));
                        EventBus.getDefault().post(new TimedFlag(likeBean.photoId, true));
                    }
                }
                break;
        }
    }

    /**
     * Stops the loading animation, popup, player and dialog, then removes every pending message
     * code so a delayed 3 or 5 cannot open WallpaperResultActivity after the screen is gone.
     * wallpaperManager is set to null, and the home-screen thread in the "hasDownload" branch
     * copes with that by fetching it again.
     */
    @Override
    protected void onDestroy() {
        if (loadingView != null) loadingView.stopAnimation();
        if (wallpaperManager != null)
            wallpaperManager = null;
        if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
            setWallpaperPopup.dismiss();
        }
        if (videoPlayer != null) videoPlayer.stop();
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {
        }
        handler.removeMessages(3);
        handler.removeMessages(5);
        handler.removeMessages(4);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(6);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Video pauses with the activity; onResume restarts it and refreshes the like view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) videoPlayer.start();
        if (likeView != null) likeView.refresh();
    }

    /**
     * Puts the screen into its applying state: the loading dialog and both masks are shown, the
     * bottom bar is hidden, and save and back are disabled. exitInProgress is set first, so the
     * onBackPressed call at the end returns at its guard; message 3 or 5 later ends the activity,
     * or message 4 restores it.
     */
    private void prepareExit() {
        exitInProgress = true;
        loadingDialogView.setVisibility(View.VISIBLE);
        dialogMaskView.setVisibility(View.VISIBLE);
        dialogMaskExternalView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        saveButton.setEnabled(false);
        backButton.setEnabled(false);
        onBackPressed();
    }

    /**
     * Same as showLocalImage but takes an absolute path; used for "hasDownload" images, whose name
     * is already a local file.
     */
    public void showImageFile(String filePath) {
        File file = new File(filePath);
        GlideRequestManagers.with(this)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(0)
                .into(bgImageView);
        bgImageView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * The volume button appears only for a video whose hasVoice flag is set; that flag is also what
     * gets saved as hasVoice. Playback always starts muted, which matches volumeOn starting false.
     * Player errors are only logged, and the loading layout is hidden either way.
     */
    public void showVideoWallpaper() {
        if (wallpaperInfo.type == 103 && wallpaperInfo.hasVoice) {
            volumeButton.setVisibility(View.VISIBLE);
        }
        // Built like the path in downloadLiveWallpaper, with fileName appended directly to the
        // videos dir, so both refer to the same file.
        String path = WallpaperUtils.getOnlineVideosDir(this) + fileName;
        // A new player is created on each call, and the lifecycle methods act on the most recent
        // one.
        videoPlayer = new LiveWallpaperPlayer();
        videoPlayer.setSurface(new SurfaceViewSink(videoSurfaceView));
        try {
            videoPlayer.setDataSource(path);
            videoPlayer.prepare();
            videoPlayer.disableSound();
            videoPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideLoading();
        videoSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the loading state for the preview: the progress text, the loading layout and the sharp
     * thumbnail are hidden, and the content and save button are shown. It touches views, so it
     * runs on the main thread; its callers are the show methods, reached from onCreate or message
     * 1.
     */
    public void hideLoading() {
        loadingProgressText.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        tempImageView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a bottom popup as tall as the screen with two targets. Home screen sets the system
     * wallpaper, as a bitmap through WallpaperManager or as a video through setLiveWallpaper, and
     * waits for message 5 or 4. App lock screen only stores paths and type through WallpaperUtils
     * and sends message 3 after 5000 ms. Both first dismiss the popup and call prepareExit, and
     * both may load or show an interstitial.
     */
    @SuppressLint("InflateParams")
    private void showSetWallpaperPopup() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        View view = LayoutInflater.from(this).inflate(R.layout.view_set_wallpaper, null, false);
        // A focusable popup with a transparent background; the dimming set below is undone in
        // onDismiss, which also runs when a target closes the popup.
        setWallpaperPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight, true);

        setWallpaperPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setWallpaperPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    // 在弹窗dismiss的时候，恢复其背景
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                } catch (Exception e) {

                }
            }
        });
        // 背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window alpha 0.7 plus FLAG_DIM_BEHIND darkens the preview behind the popup; onDismiss
        // puts alpha back to 1 and clears the flag.
        params.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // 设置window动画
        setWallpaperPopup.setOutsideTouchable(true);
        setWallpaperPopup.setTouchable(true);
        setWallpaperPopup.setAnimationStyle(R.style.contextMenuAnim);
        setWallpaperPopup.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        // A tap on the popup's root area closes it.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaperPopup.dismiss();
            }
        });
        // ll_content has an empty listener so taps on the menu itself are consumed and do not
        // reach root, which would close the popup.
        view.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.findViewById(R.id.ll_home_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaperPopup.dismiss();
                prepareExit();


                // Interstitial choice: while "native_interstitial_is_show" is false, the
                // application loads a native interstitial; once it is true, showInterstitialAd
                // runs only if application.shouldShowAd() agrees.
                AppLockApplication application = (AppLockApplication) getApplication();
                //show interstitial ad
                if (!SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).
                        getBoolean("native_interstitial_is_show", false)) {
                    application.loadNativeAds("YOUR_NATIVE_INTERSTITIAL_AD_UNIT_ID", WallpaperPerviewActivity.this);
                } else {
                    if (application.shouldShowAd()) {
                        showInterstitialAd();
                    }
                }

                // "hasDownload" images are read from wallpaperInfo.name, other images from the
                // online images dir by fileName; videos come from the videos dir in both cases.
                if (!TextUtils.isEmpty(fromSource) && fromSource.equals("hasDownload")) {
                    if (wallpaperInfo.type == 100) {
                        final String path = wallpaperInfo.name;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Decoding and setBitmap run on a new thread. A null bitmap or
                                    // an IOException gives message 4; on success, message 5 is
                                    // sent after 5000 ms. wallpaperManager is fetched again if
                                    // onDestroy has already cleared it.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (wallpaperManager != null) {
                                        if (bitmap != null) {
                                            wallpaperManager.setBitmap(bitmap);
                                            handler.sendEmptyMessageDelayed(5, 5000);
                                        } else {
                                            handler.sendEmptyMessage(4);
                                        }
                                    } else {
                                        wallpaperManager = WallpaperManager.getInstance(WallpaperPerviewActivity.this);
                                        if (bitmap != null) {
                                            wallpaperManager.setBitmap(bitmap);
                                            handler.sendEmptyMessageDelayed(5, 5000);
                                        } else {
                                            handler.sendEmptyMessage(4);
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }).start();
                    } else if (wallpaperInfo.type == 103) {
                        String path = WallpaperUtils.getOnlineVideosDir(WallpaperPerviewActivity.this) + fileName;
                        setLiveWallpaper(path);
                    }
                } else {
                    if (wallpaperInfo.type == 100) {
                        final String path = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + fileName;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null bitmap, meaning the file is unreadable, counts as
                                    // failure.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        // Any exception from setBitmap here, including one raised
                                        // by wallpaperManager itself, is caught below and becomes
                                        // message 4.
                                        wallpaperManager.setBitmap(bitmap);
                                        handler.sendEmptyMessageDelayed(5, 5000);
                                    } else {
                                        handler.sendEmptyMessage(4);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }).start();
                    } else if (wallpaperInfo.type == 103) {
                        String path = WallpaperUtils.getOnlineVideosDir(WallpaperPerviewActivity.this) + fileName;
                        setLiveWallpaper(path);
                    }
                }
            }
        });
        // Lock-screen target: it records the paths and wallpaper type where the lock screen reads
        // them, instead of calling WallpaperManager.
        view.findViewById(R.id.ll_applock_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaperPopup.dismiss();
                prepareExit();
                AppLockApplication application = (AppLockApplication) getApplication();

                if (!SharedPrefsHelper.getLocalStatePrefs(WallpaperPerviewActivity.this).
                        getBoolean("native_interstitial_is_show", false)) {
                    application.loadNativeAds("YOUR_NATIVE_INTERSTITIAL_AD_UNIT_ID", WallpaperPerviewActivity.this);
                } else {
                    if (application.shouldShowAd()) {
                        showInterstitialAd();
                    }
                }

                // "hasDownload" images store wallpaperInfo.name as the image path, and the blur
                // path is always the blur folder of the online images dir plus fileName. A
                // "hasDownload" video stores the blur path only if that file exists, while a video
                // downloaded on this screen stores just its video path.
                if (!TextUtils.isEmpty(fromSource) && fromSource.equals("hasDownload")) {

                    if (wallpaperInfo.type == 100) {
                        String path = wallpaperInfo.name;
                        String blurPath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + "blur/" + fileName;
                        WallpaperUtils.saveWallpaperPaths(WallpaperPerviewActivity.this, path, blurPath);
                        WallpaperUtils.saveWallpaperType(WallpaperPerviewActivity.this, "common_type");
                    } else if (wallpaperInfo.type == 103) {
                        String path = WallpaperUtils.getOnlineVideosDir(WallpaperPerviewActivity.this) + fileName;
                        String bluPath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + "blur/" + fileName;
                        if (new File(bluPath).exists()) {
                            WallpaperUtils.saveLivePaths(WallpaperPerviewActivity.this, path, bluPath);
                        } else {
                            WallpaperUtils.saveLivePath(WallpaperPerviewActivity.this, path);
                        }
                        WallpaperUtils.saveWallpaperType(WallpaperPerviewActivity.this, "live_type");
                        // The video's hasVoice flag is stored alongside its path and type.
                        WallpaperUtils.saveVideoHasVoice(WallpaperPerviewActivity.this, wallpaperInfo.hasVoice);
                    }
                } else {
                    if (wallpaperInfo.type == 100) {
                        String path = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + fileName;
                        String bluPath = WallpaperUtils.getOnlineImagesDir(WallpaperPerviewActivity.this) + File.separator + "blur/" + fileName;
                        WallpaperUtils.saveWallpaperPaths(WallpaperPerviewActivity.this, path, bluPath);
                        WallpaperUtils.saveWallpaperType(WallpaperPerviewActivity.this, "common_type");
                    } else if (wallpaperInfo.type == 103) {
                        String path = WallpaperUtils.getOnlineVideosDir(WallpaperPerviewActivity.this) + fileName;
                        WallpaperUtils.saveLivePath(WallpaperPerviewActivity.this, path);
                        WallpaperUtils.saveWallpaperType(WallpaperPerviewActivity.this, "live_type");
                        WallpaperUtils.saveVideoHasVoice(WallpaperPerviewActivity.this, wallpaperInfo.hasVoice);
                    }
                }
                // This target has no failure path: message 3 always follows 5000 ms later, storing
                // the wallpaper id and opening the result screen.
                handler.sendEmptyMessageDelayed(3, 5000);

            }
        });
    }

    /**
     * Passes wallpaperInfo.id to RemoteDataLoader.removeRecord; called when the download button is
     * tapped.
     */
    public void recordAction() {
        new RemoteDataLoader(this).removeRecord(wallpaperInfo.id);
    }

    /**
     * Reads the "WALLPAPER_PREVIEW_AD" networks. On an error or an empty result, the two-entry
     * fallback lets loadAdIfDue accept failure indexes 0 and 1.
     */
    private void loadWallpaperAdTypes() {
        try {
            wallpaperAdTypes = AdConfigManager.getInstance(getApplicationContext(), (AppLockApplication) getApplication()).getAdNetworks(getApplicationContext(), "WALLPAPER_PREVIEW_AD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wallpaperAdTypes == null || wallpaperAdTypes.size() == 0) {
            wallpaperAdTypes = new ArrayList<String>();
            wallpaperAdTypes.add("facebook");
            wallpaperAdTypes.add("admob");
        }
    }


    /**
     * Picks interstitialAdTypes at adIndex: "admob" or any unknown name asks the application to
     * load an interstitial, "facebook" and "none" do nothing, and an index past the end returns at
     * once. Exceptions are swallowed. Example: the fallback list ["admob"] with adIndex 0 loads
     * through AdMob.
     */
    public void showInterstitialAd() {

        try {
            if (adIndex >= interstitialAdTypes.size()) {
                return;
            }

            String adFormatId = "admob";
            try {
                adFormatId = interstitialAdTypes.get(adIndex);
            } catch (Exception e) {

            }

            if ("facebook".equalsIgnoreCase(adFormatId)) {
                // facebook interstitials are not shown here
            } else if ("admob".equalsIgnoreCase(adFormatId)) {
                AppLockApplication application = (AppLockApplication) getApplication();
                application.loadInterstitialAd(this);
            } else if ("none".equalsIgnoreCase(adFormatId)) {
                //do nothing
            } else {
                //fetch admob ad next
                AppLockApplication application = (AppLockApplication) getApplication();
                application.loadInterstitialAd(this);
            }
        } catch (Exception e) {
            //interstitial ad failure
        }
    }



}
