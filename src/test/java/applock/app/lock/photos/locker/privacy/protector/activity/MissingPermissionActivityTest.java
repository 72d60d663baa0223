/*
 * Checks the missing-permission screen. Each row opens an activity that sends the user to a system
 * settings page and watches on a worker thread until the permission is granted. It then starts a
 * screen that leads back here. started drains the activities started since its last call into a
 * sorted map keyed by short class name or action, so assertions do not depend on the order in
 * which watcher threads start them. open builds the named activity from the intent and reports
 * whether it finished at once. Threads are snapshotted before a click and the new ones joined
 * after the grant, so the watcher's starts have happened before they are read.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.Workers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissingPermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the screens started since the last call (their order depends on the watcher threads). */
    private Map<String, Intent> started() {
        // TreeMap sorts the keys, so keySet strings have a fixed order; a later intent with the
        // same key replaces an earlier one.
        Map<String, Intent> out = new TreeMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Explicit intents are keyed by their short class name, implicit ones by their action.
            out.put(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction(), i);
        }
        return out;
    }

    /** Starts the trampoline the way the intent names it; returns whether it closed itself. */
    private boolean open(Intent intent) throws Exception {
        // Throws ClassNotFoundException or ClassCastException if the component is not an Activity
        // class on the classpath.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // isFinishing right after setup means the activity called finish while starting.
        return Robolectric.buildActivity(cls, intent).setup().get().isFinishing();
    }

    private String status(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowOpensItsSettingsAndTheScreenComesBackGranted() throws Exception {
        // A resolvable usage-access settings screen; the usage stats added later complete what
        // counts as usage access.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        ActivityController<MissingPermissionActivity> controller = Robolectric.buildActivity(MissingPermissionActivity.class).setup();
        MissingPermissionActivity screen = controller.get();
        String missing = app.getString(R.string.permission_missing);
        String granted = app.getString(R.string.permission_granted);
        // Both permissions start missing: no overlay grant and no usage stats yet.
        assertEquals(missing, status(screen, R.id.tv_draw_over_lay_status));
        assertEquals(missing, status(screen, R.id.tv_view_app_usage_data_status));

        // overlay row -> DrawOverAllActivity -> the overlay settings page; granted -> back to the screen
        Set<Thread> before = Workers.snapshot();
        screen.findViewById(R.id.ll_draw_over_lay).performClick();
        // DrawOverAllActivity stays open and starts only the overlay settings page.
        assertFalse(open(started().get(".activity.DrawOverAllActivity")));
        assertEquals("[" + Settings.ACTION_MANAGE_OVERLAY_PERMISSION + "]", started().keySet().toString());
        // Granting lets the watcher thread see the overlay permission and start the return screen.
        ShadowSettings.setCanDrawOverlays(true);
        Workers.joinNew(before);
        Intent back = started().get(".activity.DrawOverAllActivity");
        // to_page names the destination; given it, the activity finishes itself and starts the
        // missing-permission screen.
        assertEquals("missing_permission_activity", back.getStringExtra("to_page"));
        assertTrue(open(back));
        assertEquals("[.activity.MissingPermissionActivity]", started().keySet().toString());
        // Resuming re-reads the permissions; the granted row is no longer clickable.
        controller.pause().resume();
        assertEquals(granted, status(screen, R.id.tv_draw_over_lay_status));
        assertFalse(screen.findViewById(R.id.ll_draw_over_lay).isClickable());

        // usage row -> AppUsagePermissionActivity -> usage settings and its guide; granted -> back
        before = Workers.snapshot();
        screen.findViewById(R.id.ll_view_app_usage_data).performClick();
        assertFalse(open(started().get(".activity.AppUsagePermissionActivity")));
        // The guide is started 500 ms after the settings page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[.activity.UsagePermissionGuideActivity, " + Settings.ACTION_USAGE_ACCESS_SETTINGS + "]",
                started().keySet().toString());
        // Adding usage stats completes usage access for the watcher.
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.chat").setFirstTimeStamp(1).setLastTimeStamp(2).build());
        Workers.joinNew(before);
        // The usage watcher starts AppUsageDataActivity, which finishes and returns to the screen.
        assertTrue(open(started().get(".activity.AppUsageDataActivity")));
        assertEquals("[.activity.MissingPermissionActivity]", started().keySet().toString());
        controller.pause().resume();
        assertEquals(granted, status(screen, R.id.tv_view_app_usage_data_status));
    }

    @Test
    public void aWatcherForAPermissionNeverGrantedEndsWithTheScreen() throws Exception {
        // Overlay stays denied, so the watcher never sees a grant.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MissingPermissionActivity> controller = Robolectric.buildActivity(MissingPermissionActivity.class).setup();
        Set<Thread> before = Workers.snapshot();
        controller.get().findViewById(R.id.ll_draw_over_lay).performClick();
        // Destroys the screen while the permission is still denied.
        controller.pause().stop().destroy();
        Workers.joinNew(before);
        // Threads created without a name get the default Thread-N name, so a leftover watcher
        // fails this check; threads from before the click are ignored.
        for (Thread t : Workers.snapshot()) {
            assertTrue(t.getName(), before.contains(t) || !t.getName().startsWith("Thread-"));
        }
    }
}
