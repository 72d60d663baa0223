package applock.app.lock.photos.locker.privacy.protector;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.manager.AppLockManager;
import applock.app.lock.photos.locker.privacy.protector.manager.InstalledAppsManager;
import applock.app.lock.photos.locker.privacy.protector.manager.StatReporter;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the lock tests: a locked app, permissions, the lock service and its polling. */
public final class LockRig {
    public static final String LOCKED = "com.example.chat";
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<AppLockerRemoteService> service;
    public AppLockManager manager;

    /** Guide done with the given PIN (mode 1) or pattern (mode 0); LOCKED installed and locked. */
    public LockRig(int lockMode, String password, boolean overlay) {
        // Today's statistics count as sent: the first send waits with SystemClock.sleep, which moves the test clock.
        SharedPrefsHelper.getLocalStatePrefs(app).edit().putBoolean("locker_stat_guide_complete", true)
                .putInt("used_day_base", AppUtils.getDayOfYear()).commit();
        SharedPrefsHelper.getLocalSettingPrefs(app).edit().putBoolean("locker_setting_enable", true)
                .putInt("locker_setting_locker_mode", lockMode).putString("locker_password", password).commit();
        install(LOCKED, "Chat");
        LockModeBean mode = AppListManager.getDefaultLockMode(app);
        mode.lockList.add(LOCKED);
        AppListManager.saveLockMode(mode);
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.USAGE_ACCESS_SETTINGS"), resolveInfo("com.android.settings"));
        usm().addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(LOCKED).setFirstTimeStamp(1).setLastTimeStamp(2).build());
    }

    public void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        return ri;
    }

    public ShadowUsageStatsManager usm() {
        return shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    /** The user brings an app's activity to the foreground. */
    public void foreground(String pkg, String cls) {
        usm().addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(System.currentTimeMillis() - 1).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Starts the lock service; its polling timer makes its first pass, then the test makes each next one. */
    public void startService() throws Exception {
        service = Robolectric.buildService(AppLockerRemoteService.class).create().startCommand(0, 1);
        manager = AppLockManager.getInstance(app);
        settleTimer();
    }

    /** Waits for the first pass of the manager's (re)started polling timer and stops it. */
    public void settleTimer() throws Exception {
        Timer timer = ReflectionHelpers.getField(manager, "lockTimer");
        if (timer != null) {
            final CountDownLatch firstPassDone = new CountDownLatch(1);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    firstPassDone.countDown();
                }
            }, 1);
            assertTrue(firstPassDone.await(20, TimeUnit.SECONDS));
            timer.cancel();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** One pass of the manager's polling loop, then the main looper runs what it posted. */
    public void poll() throws Exception {
        TimerTask pass = ReflectionHelpers.callConstructor(
                (Class<TimerTask>) Class.forName(AppLockManager.class.getName() + "$1"),
                ReflectionHelpers.ClassParameter.from(AppLockManager.class, manager));
        pass.run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The lock cover the app has added to the window manager, or null. */
    public View cover() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.rl_root) != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the keys of a PIN (or any button by its text) inside a view tree. */
    public static void tap(View root, String keys) {
        for (char key : keys.toCharArray()) {
            assertTrue("no key " + key, click(root, String.valueOf(key)));
        }
    }

    private static boolean click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        ReflectionHelpers.setStaticField(InstalledAppsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StatReporter.class, "instance", null);
        // The DAOs keep the first test's database for the whole run: leave no lock mode behind.
        LockModeDao modes = (LockModeDao) DaoFactory.getInstance().getDao(3);
        for (LockModeBean mode : modes.getAll()) {
            modes.delete(mode);
        }
    }
}
