/*
 * Walks the message-protection screen through its switch. Without notification-listener access,
 * the switch opens the listener settings and then a guide. Once access is granted, the switch is
 * on, launcher apps are listed and a row protects an app. Loading runs on worker threads, so the
 * test snapshots the running threads before building the activity and joins the new ones before
 * reading the list. Protected packages are read back from AppListManager's stored list, and the
 * switch state from the hide_notification_switch flag in the local state preferences.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.Workers;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.service.NotificationMonitor;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageProtectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the package and a launcher resolve entry for it, so both package lookups and
     * launcher-intent queries find the app under label.
     */
    private void installLauncherApp(String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = appInfo;
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * Reads the stored switch flag; false when it was never written.
     */
    private boolean switchOn() {
        return SharedPrefsHelper.getLocalStatePrefs(app).getBoolean("hide_notification_switch", false);
    }

    @Test
    public void switchAsksForAccessThenAppsAreProtectedAndOfferedForLocking() throws Exception {
        installLauncherApp("com.example.chat", "Chat");
        // Threads that already exist here are not joined later.
        Set<Thread> before = Workers.snapshot();
        ActivityController<MessageProtectionActivity> controller =
                Robolectric.buildActivity(MessageProtectionActivity.class).setup();
        Workers.joinNew(before);
        shadowOf(Looper.getMainLooper()).idle();
        MessageProtectionActivity activity = controller.get();

        // no access: the switch opens the listener settings, and the guide over them 500 ms later
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        // Advances the main looper past the 500 ms delay so the guide start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(NotifitionPermissionGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(switchOn());

        // access granted in settings: back on the screen the switch is on
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
        // Resuming rechecks access against the secure setting just written, which names the
        // NotificationMonitor component.
        controller.pause().resume();
        assertTrue(switchOn());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_guide).getVisibility());

        // a row tapped after the list's data changed, before the next layout, is let go
        RecyclerView list = activity.findViewById(R.id.rv);
        // Measures and lays out the list by hand at 1080 by 1920 so the RecyclerView has children
        // to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The last child is held across notifyDataSetChanged; its click after the change protects
        // nothing.
        View stale = list.getChildAt(list.getChildCount() - 1);
        list.getAdapter().notifyDataSetChanged();
        stale.performClick();
        assertTrue(new AppListManager(app).getStoredLockedPackages().isEmpty());

        // the app's row turns protection on for it; no mode locks it, so the reminder offers to
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Keeps the last child that shows an app name, skipping children without tv_app_name.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_app_name) != null) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        assertEquals(Collections.singletonList("com.example.chat"), new AppListManager(app).getStoredLockedPackages());
        // tv_lock on the reminder adds the app to the default mode's lock list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lock).performClick();
        assertTrue(AppListManager.getDefaultLockMode(app).lockList.contains("com.example.chat"));

        // turned off by the user it stays off on later returns, and the protected list is emptied
        activity.findViewById(R.id.iv_switch).performClick();
        controller.pause().resume();
        assertFalse(switchOn());
        assertTrue(new AppListManager(app).getStoredLockedPackages().isEmpty());
    }
}
