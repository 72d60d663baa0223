/*
 * Full-screen page that shows one native ad the application has already loaded. It prefers an
 * app-install ad over a content ad and clears the application's reference so that ad is shown
 * once. A progress ring fills over 3.5 seconds, then a close cross appears and tapping it finishes
 * the page, and 10 seconds after that FinishHandler enables Back. With no ad ready, the page
 * finishes itself after 200 ms. It records in local prefs that it was shown and closes on a
 * CloseAdEvent.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.event.CloseAdEvent;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.LoadAndChaView;

import de.greenrobot.event.EventBus;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdmobInterstitialNativeAdActivity extends BaseDataActivity {

  private FrameLayout adContainer = null;
  private LoadAndChaView loadingView;
  private FinishHandler delayHandler;
  /**
   * Back is ignored until message 2 sets this, 10 seconds after the progress ends.
   */
  private boolean backAllowed = false;
  /**
   * Set when the progress ring finishes; until then, taps on the ring do nothing.
   */
  private boolean canClose = false;

  public static void start(Context context) {
    Intent intent = new Intent(context, AdmobInterstitialNativeAdActivity.class);
    context.startActivity(intent);
  }

  /**
   * Inflates the app-install layout, binds the ad and replaces whatever the container held. It
   * does nothing if the container is missing.
   */
  private void showAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
    if (adContainer != null) {
      LayoutInflater inflater = this.getLayoutInflater();
      NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(
              R.layout.admob_result_interstitial_appinstall_native_ad, null);
      bindAppInstallAd(nativeAppInstallAd, adView);
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each asset view is registered with the ad view before it is filled. setNativeAd is called
   * last, after all assets are set.
   */
  private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
    adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
    adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
    adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
    adView.setImageView(adView.findViewById(R.id.appinstall_image));
    ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
    ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
    ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
    List<NativeAd.Image> images =
            nativeAppInstallAd.getImages();
    // Only the first image is shown; with no images, the image view keeps its layout content.
    if (images.size() > 0) {
      ((ImageView) adView.getImageView()).setImageDrawable(
              images.get(0).getDrawable());
    }
    // Assign native ad object to the native view.
    adView.setNativeAd(nativeAppInstallAd);
  }
  private void showContentAd(NativeContentAd nativeContentAd) {
    if (adContainer != null) {
      LayoutInflater inflater = this.getLayoutInflater();
      NativeContentAdView adView = (NativeContentAdView) inflater.inflate(
        R.layout.admob_result_interstitial_content_native_ad, null);
      bindContentAd(nativeContentAd, adView);
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Works like bindAppInstallAd for content ads. Headline and body pass through Html.fromHtml, and
   * appending "" always hands it a string.
   */
  private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
    adView.setImageView(adView.findViewById(R.id.adcontent_image));
    adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
    adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
    adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
    ((TextView)adView.getHeadlineView()).setText(Html.fromHtml(nativeContentAd.getHeadline()+""));
    ((TextView)adView.getBodyView()).setText(Html.fromHtml(nativeContentAd.getBody()+""));
    ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
    List<NativeAd.Image> images = nativeContentAd.getImages();
    if (images.size() > 0) {
      ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }

    NativeAd.Image logo = nativeContentAd.getLogo();
    // The logo is optional for content ads, so a null logo leaves the logo view as laid out.
    if (logo != null) {
      ((ImageView)adView.getLogoView()).setImageDrawable(logo.getDrawable());
    }
    adView.setNativeAd(nativeContentAd);
  }

  /**
   * Animates the ring from 0 to 100 over the given milliseconds. At the end it shows the cross,
   * allows tap-to-close and queues message 2. Example: with 3500 ms, tapping closes the page from
   * 3.5 s and Back works from about 13.5 s.
   */
  private void startProgress(int duration) {
    loadingView = (LoadAndChaView) this.findViewById(R.id.lac);
    loadingView.setVisibility(View.VISIBLE);
    loadingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (canClose) {
          finish();
        }
      }
    });
    ValueAnimator animator = ValueAnimator.ofInt(0, 100);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        loadingView.setProgress(value);
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {}

      @Override
      public void onAnimationEnd(Animator animation) {
        loadingView.showCross();
        canClose = true;
        delayHandler.sendEmptyMessageDelayed(2, 10000);
      }

      @Override
      public void onAnimationCancel(Animator animation) {}

      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
    animator.setDuration(duration);
    animator.start();
  }

  @Override
  public void onBackPressed() {
    // Until backAllowed is set, Back does nothing.
    if (backAllowed) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_admob_interstitial_native_ad);
    delayHandler = new FinishHandler(this);
    adContainer = (FrameLayout) findViewById(R.id.adUnit);
    AppLockApplication app = (AppLockApplication) getApplication();
    // When both kinds of ad are loaded, the app-install ad is shown and the content ad stays in
    // the application.
    if (app.getNativeAd() != null) {
      showAppInstallAd(app.getNativeAd());
      // Clearing the application's reference keeps a later launch from showing the same ad again.
      app.setNativeAd(null);
      startProgress(3500);
    }
    else if (app.getNativeContentAd() != null){
      showContentAd(app.getNativeContentAd());
      app.setNativeContentAd(null);
      startProgress(3500);
    }
    else {
      // With no ad ready, message 1 finishes the page after 200 ms.
      delayHandler.sendEmptyMessageDelayed(1, 200);
    }

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    // Written on every create, whether or not an ad was found; AddModeActivity.saveMode reads it
    // to choose its ad path.
    SharedPrefsHelper.getLocalStatePrefs(this)
        .edit()
        .putBoolean("native_interstitial_is_show", true)
        .apply();
  }

  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy, so no CloseAdEvent reaches a destroyed page.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
  }

  /**
   * Message 1 finishes the page and message 2 enables Back. Both are ignored once the page is
   * finishing or has been collected, since only a weak reference is held.
   */
  public static class FinishHandler extends Handler {

    private WeakReference<AdmobInterstitialNativeAdActivity> activityRef;

    public FinishHandler(AdmobInterstitialNativeAdActivity activity) {
      super();
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      AdmobInterstitialNativeAdActivity activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        if (msg.what == 1) {
          activity.finish();
        }
        else if (msg.what == 2) {
          activity.backAllowed = true;
        }
      }
    }
  }

  /**
   * EventBus calls this on the main thread for each CloseAdEvent posted while the page is
   * registered, and it closes the page whatever the progress.
   */
  public void onEventMainThread(CloseAdEvent event) {
    finish();
  }
}
