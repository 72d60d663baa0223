/*
 * Static helpers shared by the screen tests through static imports. reset clears the process-wide
 * event bus and every stored lock mode. mode and launcherApp seed the database and the package
 * manager, and grantUsageAccess fakes usage access. waitFor drives the main looper while loader
 * threads deliver their results. lastDialog, withText and row find what a test should click. The
 * database helpers rely on reset having run AppDatabase.init first.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import applock.app.lock.photos.locker.privacy.protector.module.database.AppDatabase;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the screen tests: fresh statics, apps, permissions, waiting for loader threads. */
final class Screens {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No lock modes and a fresh event bus, before and after each test (the DAOs and the bus are process statics that outlive a test). */
    static void reset() throws Exception {
        // Nulls the bus's static default instance by reflection, so the next getDefault builds a
        // new bus with no earlier subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Initialized before modes() is used below.
        AppDatabase.init(app());
        // Deletes every stored mode one by one.
        for (LockModeBean mode : modes().getAll()) modes().delete(mode);
    }

    static LockModeDao modes() {
        return (LockModeDao) DaoFactory.getInstance().getDao(3);
    }

    /**
     * Stores a mode with the name, the active flag and a copy of apps (empty when none are
     * passed); other modes are not deselected, so callers keep at most one selected.
     */
    static LockModeBean mode(String name, boolean selected, String... apps) {
        LockModeBean mode = new LockModeBean();
        mode.modeName = name;
        mode.isSelected = selected;
        // Copied into an ArrayList so the lock list can grow; Arrays.asList alone is fixed-size.
        mode.lockList = new java.util.ArrayList<>(java.util.Arrays.asList(apps));
        modes().insert(mode);
        return mode;
    }

    static void launcherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // Adds the activity only if absent; the label is set on both the activity and its
        // application so either lookup finds it.
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what makes the app appear in launcher queries.
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Usage access as DeviceCheckUtils sees it: a settings screen for it and some usage stats. */
    static void grantUsageAccess() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
        // One stats entry for Chat is enough for usage data to be non-empty.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.chat").setFirstTimeStamp(1).setLastTimeStamp(2).build());
    }

    /** Runs the main looper until a loader thread's result has arrived (bounded). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 2000 rounds of 20 ms looper time each, so the timeout comes after 40 s of looper
        // time.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.call()) return;
            // Yield and the short real wait give loader threads time to post their results.
            Thread.yield();
            synchronized (Screens.class) { Screens.class.wait(5); }
        }
        throw new AssertionError("timed out waiting");
    }

    static android.app.Dialog lastDialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // The most recently shown dialog, or null when none has been shown.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The view showing exactly this text under root, or null. */
    static View withText(View root, String text) {
        // contentEquals compares characters, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child index order; the first match wins.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (direct child of a RecyclerView) holding this text. */
    static View row(View root, String text) {
        View v = withText(root, text);
        while (v != null && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
