/*
 * In the main process only, the application sets up the database, icon font, analytics, a sync
 * client and mobile ads, and on API levels 20 to 23 it attaches a two-process daemon client before
 * onCreate runs. It also holds ads for the whole app: loadNativeAds and loadInterstitialAd fetch
 * ads for an activity and keep the newest native ads and interstitial in fields that callers read
 * back through getters. The adShowing flag and the lastAdTime timestamp are updated when an
 * interstitial closes and feed shouldShowAd. Both load-failure callbacks check shouldShowAd before
 * asking WallpaperPerviewActivity or AddModeActivity to show an interstitial instead.
 * openAppSettings is a separate static helper that opens the system details screen for a package.
 */
package applock.app.lock.photos.locker.privacy.protector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import applock.app.lock.photos.locker.privacy.protector.activity.AddModeActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.WallpaperPerviewActivity;
import applock.app.lock.photos.locker.privacy.protector.ads.ActivityAdListener;
import applock.app.lock.photos.locker.privacy.protector.ads.AppInstallAdActivityListener;
import applock.app.lock.photos.locker.privacy.protector.ads.ContentAdActivityListener;
import applock.app.lock.photos.locker.privacy.protector.broadcast.DaemonOtherReceiver;
import applock.app.lock.photos.locker.privacy.protector.broadcast.DaemonReceiver;
import applock.app.lock.photos.locker.privacy.protector.event.CloseAdEvent;
import applock.app.lock.photos.locker.privacy.protector.module.database.AppDatabase;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.service.DaemonService;
import applock.app.lock.photos.locker.privacy.protector.util.AdRequestFactory;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.font.FontLoader;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.process.guard.ProcessGuard;
import com.stats.sync.client.SyncClient;
import de.greenrobot.event.EventBus;

public class AppLockApplication extends Application {

  /**
   * Only cleared, by the interstitial close callback; while it is set, shouldShowAd returns true
   * whatever the elapsed time.
   */
  private boolean adShowing;
  /**
   * elapsedRealtime in milliseconds at the last interstitial close. It is 0 until one closes, so
   * the 30-minute gate passes as soon as the device has been up that long.
   */
  private long lastAdTime;
  private NativeAppInstallAd nativeAd = null;
  private NativeContentAd nativeContentAd = null;
  private InterstitialAd interstitialAd = null;
  /**
   * Assigned only in the main process during onCreate, so it stays null in guard and daemon
   * processes.
   */
  private static AppLockApplication instance;
  private SyncClient syncClient;
  /**
   * Created only in attachBaseContext on API 20 to 23, and null on every other level.
   */
  private com.marswin89.marsdaemon.DaemonClient daemonClient;

  /**
   * Matches this process's pid against the running-process list. It returns an empty string when
   * nothing matches, which onCreate treats as not being the main process.
   */
  private String getProcessName(Context context) {
    String processName = "";
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
        .getRunningAppProcesses()) {
      if (appProcess.pid == pid) {
        processName = appProcess.processName;
        break;
      }
    }
    return processName;
  }

  public AppLockApplication() {
    adShowing = false;
    lastAdTime = 0;
  }

  /**
   * Picks the intent form by API level: 9 and up use the details action with a package: URI, 8
   * passes the package as "pkg", and older levels use a longer extra key. NEW_TASK lets a
   * non-Activity context start it. Returns false for a null context or when startActivity throws.
   */
  public static boolean openAppSettings(Context context, String packagename, int requestCode) {
    Intent intent = new Intent();
    boolean isopen = true;
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", packagename, null));
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("pkg", packagename);
    } else {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName",
          packagename);
    }
    try {
      if (context != null) {
        context.startActivity(intent);
      } else {
        isopen = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      isopen = false;
    }
    return isopen;
  }

  /**
   * Pairs the main process with AppLockerRemoteService and DaemonReceiver, and the ":lockDae"
   * process with DaemonService and DaemonOtherReceiver. The listener callbacks do nothing.
   */
  private com.marswin89.marsdaemon.DaemonConfigurations createDaemonConfig() {
    return new com.marswin89.marsdaemon.DaemonConfigurations(
        new com.marswin89.marsdaemon.DaemonConfigurations.DaemonConfiguration(
            "applock.app.lock.photos.locker.privacy.protector",
            AppLockerRemoteService.class.getCanonicalName(),
            DaemonReceiver.class.getCanonicalName()
        ),
        new com.marswin89.marsdaemon.DaemonConfigurations.DaemonConfiguration(
            "applock.app.lock.photos.locker.privacy.protector:lockDae",
            DaemonService.class.getCanonicalName(),
            DaemonOtherReceiver.class.getCanonicalName()
        ),
        new com.marswin89.marsdaemon.DaemonConfigurations.DaemonListener() {
          @Override
          public void onPersistentStart(Context context) {
          }

          @Override
          public void onDaemonAssistantStart(Context context) {
          }

          @Override
          public void onWatchDaemonDaed() {
          }
        });
  }

  public NativeAppInstallAd getNativeAd() {
    return nativeAd;
  }

  /**
   * Each call replaces interstitialAd with a new instance, so getInterstitialAd returns the newest
   * one even before it has loaded. Its callbacks are bound to the given activity.
   */
  public void loadInterstitialAd(Activity activity) {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
    interstitialAd.setAdListener(createInterstitialCallback(activity));
    AdRequest request = new AdRequest.Builder().build();
    interstitialAd.loadAd(request);
  }

  public void setNativeAd(NativeAppInstallAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  public void setNativeContentAd(NativeContentAd nativeContentAd) {
    this.nativeContentAd = nativeContentAd;
  }

  /**
   * One loader requests both native formats, and whichever arrives overwrites its own field. The
   * bound activity is only used to check that the screen is still alive.
   */
  public void loadNativeAds(String ad_unitid, Activity activity) {
    AdLoader.Builder builder = new AdLoader.Builder(this, ad_unitid);
    builder.forAppInstallAd(new AppInstallAdActivityListener(activity) {
      @Override public void onAppInstallAdLoaded(NativeAppInstallAd nativeAd) {
        Activity current = getActivity();
        // A result that arrives after the activity has finished is dropped, so the previously
        // stored ad is kept.
        if (nativeAd == null || current == null || current.isFinishing()) {
          return;
        }
        try {
          setNativeAd(nativeAd);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    builder.forContentAd(new ContentAdActivityListener(activity) {
      @Override public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        Activity current = getActivity();
        if (nativeContentAd == null || current == null || current.isFinishing()) {
          return;
        }
        try {
          setNativeContentAd(nativeContentAd);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    AdLoader adLoader = builder
        .withAdListener(new ActivityAdListener(activity) {
          // On a native failure, an interstitial is offered as a fallback, but only on the two
          // activity types that expose showInterstitialAd and only when shouldShowAd allows it.
          @Override public void onAdFailedToLoad(int errorCode) {
            try {
              Activity current = getActivity();
              if (current == null || current.isFinishing()) {
                return;
              }
              if (current instanceof WallpaperPerviewActivity) {
                WallpaperPerviewActivity activity = (WallpaperPerviewActivity) current;
                if (shouldShowAd()) activity.showInterstitialAd();
              } else if (current instanceof AddModeActivity) {
                AddModeActivity activity = (AddModeActivity) current;
                if (shouldShowAd()) activity.showInterstitialAd();
              }
            } catch (Exception e) {

            }
          }

          // super.onAdLeftApplication() runs before CloseAdEvent is posted.
          @Override public void onAdLeftApplication() {
            super.onAdLeftApplication();
            EventBus.getDefault().post(new CloseAdEvent());
          }
        }).build();
    AdRequest request = AdRequestFactory.newAdRequestBuilder().build();
    adLoader.loadAd(request);
  }

  public void setAdShowing(boolean adShowing) {
    this.adShowing = adShowing;
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate and before any process check, so on API 20 to 23 every process of the
    // app attaches the daemon client. For example, API 21 attaches it, while API 19 or 24 leave
    // daemonClient null.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
        && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      daemonClient = new com.marswin89.marsdaemon.DaemonClient(createDaemonConfig());
      daemonClient.onAttachBaseContext(base);
    }
  }

  public ActivityAdListener createInterstitialCallback(Activity activity) {
    return new ActivityAdListener(activity) {
      @Override public void onAdClosed() {
        super.onAdClosed();
         try {
         // Recording the close time starts the 30-minute wait in shouldShowAd, and clearing
         // adShowing stops the flag from forcing that method to return true.
         if (interstitialAd != null) {
         lastAdTime = SystemClock.elapsedRealtime();
         adShowing = false;
         }
         } catch (Exception e) {

         }
      }

      @Override public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        try {
          Activity current = getActivity();
          if (current != null) {
            if (current instanceof WallpaperPerviewActivity) {
              WallpaperPerviewActivity activity = (WallpaperPerviewActivity) current;
              if (!activity.isFinishing()) {
                if (shouldShowAd()) {
                  // The activity's counter is advanced before showInterstitialAd is called again,
                  // so the retry does not start from the same value that just failed. Unlike the
                  // native failure path, this one does not check whether the activity is finishing
                  // up front and instead checks isFinishing per type.
                  activity.adIndex++;
                  activity.showInterstitialAd();
                }
              }
            } else if (current instanceof AddModeActivity) {
              AddModeActivity activity = (AddModeActivity) current;
              if (!activity.isFinishing()) {
                if (shouldShowAd()) {
                  activity.adProviderIndex++;
                  activity.showInterstitialAd();
                }
              }
            }
          }
        } catch (Exception e) {

        }
      }
    };
  }

  public NativeContentAd getNativeContentAd() {
    return nativeContentAd;
  }

  public InterstitialAd getInterstitialAd() {
    return interstitialAd;
  }

  public boolean isAdShowing() {
    return adShowing;
  }

  // True while flagged, or once 30 minutes have passed since the last interstitial closed.
  public Boolean shouldShowAd() {
    boolean isShowAd = false;
    if (adShowing) {
      isShowAd = true;
    } else {
      // For example, with lastAdTime at 1,000,000 ms, a now of 2,500,000 gives 1,500,000, below
      // 1,800,000, so the result is false. A now of 2,800,000 gives exactly 1,800,000, so the
      // result is true.
      isShowAd = SystemClock.elapsedRealtime() - lastAdTime >= 30 * 60000L;
    }
    return isShowAd;
  }

  @Override public void onCreate() {
    super.onCreate();
    // The guard process returns here, before instance is set, so anything it runs cannot rely on
    // the fields set below.
    if (ProcessGuard.isInGuardProcess(this)) return;
    // Only the main process initializes the app.
    String processName = getProcessName(this);
    if (!"applock.app.lock.photos.locker.privacy.protector".equals(processName)) {
      return;
    }
    instance = this;
    // No post outlives its process: a flag left set by a killed process would block every later one.
    SharedPrefsHelper.getLocalStatePrefs(this).edit().remove("isPostingBaseData_no15").commit();
    AppDatabase.init(this);
    FontLoader.load(getAssets(), "pb_icon.ttf");
    AppEventsLogger.activateApp(this);
    FlurryAgent.Builder builder = new FlurryAgent.Builder().withLogEnabled(true);
    builder.build(this, "YOUR_FLURRY_API_KEY");
    ProcessGuard.install(this);
    // Install time, channel, sub-channel and first server time must all be set before start(). The
    // stored sub-channel defaults to "" and the stored server time defaults to 0 on a first run.
    syncClient = SyncClient.getInstance(AppLockApplication.this);
    syncClient.setInstallTime(
        PermissionHelper.getFirstInstallTime(AppLockApplication.this, getPackageName(),
            getPackageManager()));
    syncClient.setChannel(PermissionHelper.getChannel(AppLockApplication.this));
    syncClient.setSubChannel(
        SharedPrefsHelper.getLocalStatePrefs(AppLockApplication.this).getString("sub_ch", ""));
    syncClient.setFirstSyncServerTime(
        SharedPrefsHelper.getLocalStatePrefs(AppLockApplication.this).getLong("fist_sync_server_time",
            0L));
    syncClient.start();
    // Ads are initialized last, so loadNativeAds or loadInterstitialAd calls only get this far
    // once the rest of startup has finished in the main process.
    MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
  }
}
