/*
 * Load callback for native content ads that holds its activity weakly, so it does not keep it
 * alive, and getActivity returns null once it is collected. Its loaded callback ignores the ad.
 */
package applock.app.lock.photos.locker.privacy.protector.ads;

import android.app.Activity;

import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;

public class ContentAdActivityListener implements NativeContentAd.OnContentAdLoadedListener {

  private WeakReference<Activity> activityRef;

  public ContentAdActivityListener(Activity activity) {
    super();
    activityRef = new WeakReference<>(activity);
  }
  @Override
  public void onContentAdLoaded(NativeContentAd ad) {

  }
  public Activity getActivity() {
    return activityRef.get();
  }
}
