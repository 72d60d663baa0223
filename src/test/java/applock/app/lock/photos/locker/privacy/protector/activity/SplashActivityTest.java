/*
 * Checks where the launcher entry leads. startLauncher resolves the package's launch intent, runs
 * SplashActivity, advances the clock by ten seconds and returns the next activity started on the
 * application. The destination depends on locker_stat_guide_complete in the local state
 * preferences: it leads to the guide when the flag is absent and to home when it is set.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.module.database.AppDatabase;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's splash leads to the guide on a first run and to home once the guide is done. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher as Android does and returns the activity it opens after its timers. */
    private Intent startLauncher() {
        // The intent is taken from the package manager, so what is tested is the manifest's
        // launcher entry and not a chosen class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Ten seconds of looper time runs all of the splash's delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
        // The next activity is read from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunSetsUpTheAppAndOpensTheGuide() throws Exception {
        // AppLockApplication.onCreate passed its main-process check and ran its setup
        Field syncClient = AppLockApplication.class.getDeclaredField("syncClient");
        // syncClient is private, so it is read by reflection.
        syncClient.setAccessible(true);
        assertNotNull(syncClient.get(app));
        assertNotNull(AppDatabase.getInstance());
        Intent next = startLauncher();
        assertEquals(ApplockGuideActivity.class.getName(), next.getComponent().getClassName());
        ApplockGuideActivity guide = Robolectric.buildActivity(ApplockGuideActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.set_unlock_pattern),
                ((TextView) guide.findViewById(R.id.introduce_text)).getText().toString());
    }

    @Test
    public void completedGuideOpensHome() {
        // commit() writes synchronously, so the flag is already in place when the splash reads it.
        SharedPrefsHelper.getLocalStatePrefs(app).edit().putBoolean("locker_stat_guide_complete", true).commit();
        Intent next = startLauncher();
        assertEquals(HomePreferenceSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
