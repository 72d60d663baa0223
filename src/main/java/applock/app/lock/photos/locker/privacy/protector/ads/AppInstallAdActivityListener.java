/*
 * Load callback for native app-install ads that holds its activity weakly, so it does not keep it
 * alive, and getActivity returns null once it is collected. Its loaded callback ignores the ad.
 */
package applock.app.lock.photos.locker.privacy.protector.ads;

import android.app.Activity;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.lang.ref.WeakReference;

public class AppInstallAdActivityListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

  private WeakReference<Activity> activityRef;

  public AppInstallAdActivityListener(Activity activity) {
    super();
    activityRef = new WeakReference<>(activity);
  }
  @Override
  public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

  }
  public Activity getActivity() {
    return activityRef.get();
  }
}
