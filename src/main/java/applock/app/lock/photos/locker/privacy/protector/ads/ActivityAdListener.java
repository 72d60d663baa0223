/*
 * Ad listener base that holds its activity weakly, so a pending ad callback does not keep it
 * alive; getActivity returns null once it is collected.
 */
package applock.app.lock.photos.locker.privacy.protector.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

import java.lang.ref.WeakReference;

public class ActivityAdListener extends AdListener {

  private WeakReference<Activity> activityRef;

  public ActivityAdListener(Activity activity) {
    super();
    activityRef = new WeakReference<>(activity);
  }

  public Activity getActivity() {
    return activityRef.get();
  }
}
