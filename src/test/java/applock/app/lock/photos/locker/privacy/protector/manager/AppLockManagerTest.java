/*
 * Exercises the lock service through LockRig. Each test builds the rig with a lock mode, a
 * password and an overlay flag, then moves apps to the foreground and polls. The tests check
 * whether the overlay cover appears or LockActivity is started instead. They check how the unlock
 * times in the state preferences keep an app open until a timeout or a screen-off. They check how
 * package added and removed broadcasts drive the new-app reminder. Every test assigns rig, and
 * tearDown releases it after each test.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.LockRig;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.LockActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.NewInstallAppRemindActivity;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
    /**
     * A package that is not locked, used to take the foreground away from the locked one.
     */
    private static final String OTHER = "com.example.maps";
    private LockRig rig;

    @After
    public void tearDown() {
        rig.tearDown();
    }

    private String unlockTimes() {
        // JSON that maps a package to its unlock wall-clock time; empty when nothing has been
        // unlocked.
        return SharedPrefsHelper.getLocalStatePrefs(rig.app).getString("locker_packages_status", "");
    }

    /** Another app comes to the foreground, then the locked one again; one poll each. */
    private void leaveAndReturn() throws Exception {
        rig.foreground(OTHER, OTHER + ".Main");
        // One poll for each foreground change, so that the service sees both the switch away and
        // the return.
        rig.poll();
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        rig.poll();
    }

    @Test
    public void homeStartsTheServiceWhichCoversALockedAppWithTheOverlay() throws Exception {
        rig = new LockRig(1, "1234", true);
        HomePreferenceSelectActivity home = Robolectric.buildActivity(HomePreferenceSelectActivity.class).setup().get();
        // Its app list loads on a thread of its own: let it end before this test's database goes.
        ExecutorService loader = ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentByTag("tag_lo"), "executor");
        loader.shutdown();
        assertTrue(loader.awaitTermination(20, TimeUnit.SECONDS));
        Intent started = shadowOf(rig.app).getNextStartedService();
        // Opening home has started the lock service.
        assertEquals(AppLockerRemoteService.class.getName(), started.getComponent().getClassName());
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        // The locked app is put in front before the service starts, so its first poll finds it.
        rig.startService();
        assertNotNull(rig.cover());
        assertEquals("Chat", ((TextView) rig.cover().findViewById(R.id.tv_app_name_bottom)).getText().toString());
    }

    @Test
    public void withoutOverlayLockActivityOpensAndOnlyTheRightPinUnlocks() throws Exception {
        // With the overlay flag false, no cover is drawn and LockActivity is started with the
        // package in its "pkg" extra.
        rig = new LockRig(1, "1234", false);
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        rig.startService();
        assertNull(rig.cover());
        Intent lock = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockRig.LOCKED, lock.getStringExtra("pkg"));

        ActivityController<LockActivity> screen = Robolectric.buildActivity(LockActivity.class, lock).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LockActivity activity = screen.get();
        // A wrong PIN shows the invalid-password text, clears the entry and leaves the screen
        // open.
        LockRig.tap(activity.getWindow().getDecorView(), "1243");
        assertEquals(rig.app.getString(R.string.locker_invalid_password),
                ((TextView) activity.findViewById(R.id.toast_email_addr_not_setup)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_password)).getText().toString());
        assertFalse(activity.isFinishing());
        LockRig.tap(activity.getWindow().getDecorView(), "1234");
        assertTrue(activity.isFinishing());
        // The right PIN closes the screen and records an unlock time for the package.
        assertTrue(unlockTimes().contains(LockRig.LOCKED));
    }

    @Test
    public void unlockedAppStaysOpenForFiveMinutesWithItsNotice() throws Exception {
        rig = new LockRig(1, "1234", true);
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putInt("locker_setting_locker_strategy", 1).commit();
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        rig.startService();
        LockRig.tap(rig.cover(), "1234");
        // A second of looper time lets the posted removal of the cover run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(rig.cover());
        assertTrue(unlockTimes().contains(LockRig.LOCKED));

        leaveAndReturn();
        assertNull(rig.cover());
        // While the unlock holds, returning shows the five-minute notice instead of a cover.
        assertEquals(rig.app.getString(R.string.app_locker_setting_screen_off_for_5min), ShadowToast.getTextOfLatestToast());

        // Five minutes on (the app reads the wall clock): the unlock time is moved back and reloaded.
        SharedPrefsHelper.getLocalStatePrefs(rig.app).edit().putString("locker_packages_status",
                "{\"" + LockRig.LOCKED + "\":" + (System.currentTimeMillis() - 300001) + "}").commit();
        EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
        // The posted event makes the service reload the times, and settleTimer lets its timer run
        // before the next poll.
        rig.settleTimer();
        leaveAndReturn();
        assertNotNull(rig.cover());
    }

    @Test
    public void screenOffRelocksAnUnlockedApp() throws Exception {
        rig = new LockRig(1, "1234", true);
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        rig.startService();
        LockRig.tap(rig.cover(), "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        leaveAndReturn();
        assertNull(rig.cover());
        // Without the strategy setting, the notice says the app stays open until the screen goes
        // off.
        assertEquals(rig.app.getString(R.string.app_locker_setting_screen_off), ShadowToast.getTextOfLatestToast());

        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off followed by screen on, each followed by looper time, then a timer tick: the
        // cover is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        rig.settleTimer();
        assertNotNull(rig.cover());
    }

    @Test
    public void ownScreensAndListedPickersAreNeverCovered() throws Exception {
        rig = new LockRig(1, "1234", true);
        SharedPrefsHelper.getLocalStatePrefs(rig.app).edit()
                .putString("pkg_choose", "[\"" + LockRig.LOCKED + ".Chooser\"]").commit();
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Chooser");
        rig.startService();
        // The app's own LockActivity in front is not covered either, and no unlock time is
        // written.
        rig.foreground(rig.app.getPackageName(), LockActivity.class.getName());
        rig.poll();
        assertNull(rig.cover());
        assertEquals("", unlockTimes());
    }

    @Test
    public void newAppIsOfferedForLockingAndRemovedAppIsForgotten() throws Exception {
        rig = new LockRig(1, "1234", true);
        rig.startService();
        String pkg = "com.example.newgame";
        rig.install(pkg, "New Game");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher entry, so that the new package counts as a launchable app.
        shadowOf(rig.app.getPackageManager()).addResolveInfoForIntent(launcher, LockRig.resolveInfo(pkg));
        // The package URI carries the name the receiver reads.
        rig.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent remind = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(NewInstallAppRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals(pkg, remind.getStringExtra("new_package_name"));

        NewInstallAppRemindActivity activity = Robolectric.buildActivity(NewInstallAppRemindActivity.class, remind).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the reminder dialog adds the package to the default lock list, and the service
        // then treats it as locked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppListManager.getDefaultLockMode(rig.app).lockList.contains(pkg));
        assertTrue(rig.manager.isLocked(pkg));
        assertTrue(activity.isFinishing());

        // A locked package is not offered again; after its removal broadcast it would be offered
        // once more.
        assertFalse(rig.manager.shouldRemind(pkg));
        rig.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rig.manager.shouldRemind(pkg));
    }

    @Test
    public void theReminderKeptOverARotationClosesOnCancel() throws Exception {
        rig = new LockRig(1, "1234", true);
        Intent remind = new Intent(rig.app, NewInstallAppRemindActivity.class).putExtra("new_package_name", "com.example.newgame");
        ActivityController<NewInstallAppRemindActivity> controller =
                Robolectric.buildActivity(NewInstallAppRemindActivity.class, remind).setup();
        controller.recreate();
        // Runs what the recreated activity posted, including showing its own reminder dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog restored with the activity has no listener; the one the new activity shows has one
        for (Fragment dialog : new ArrayList<>(controller.get().getSupportFragmentManager().getFragments())) {
            ((DialogFragment) dialog).getDialog().findViewById(R.id.tv_cancel_button).performClick();
        }
        assertTrue(controller.get().isFinishing());
    }
}
