/*
 * Runs the daily base-data report from three entry points: creating BaseDataActivity,
 * BaseDataReporter.reportBaseDataOnce, and the StatReporter owned by AppLockerRemoteService. post
 * clears "from", notes the live threads, runs the action and joins every thread started since, so
 * the background post has ended before anything is checked. assertFailedAndStillDue then requires
 * that "from" was rebuilt from the channel, that the posting flag is off, and that the day key was
 * not set to today, so the report is attempted again on the next call.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.content.SharedPreferences;

import applock.app.lock.photos.locker.privacy.protector.Workers;
import applock.app.lock.photos.locker.privacy.protector.manager.StatReporter;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.BaseDataReporter;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** Daily telemetry: the record is built (its "from" is fixed in the state file) and posted to a host that does not resolve. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(app);

    private void post(Runnable action) throws InterruptedException {
        // Removing "from" first means the assertion can only pass if this run wrote it again.
        state.edit().remove("from").commit();
        // Threads alive before the action; joinNew waits only for the ones started after this
        // point.
        Set<Thread> before = Workers.snapshot();
        action.run();
        Workers.joinNew(before);
    }

    private void assertFailedAndStillDue(String dayKey) {
        assertEquals("fb_ads", state.getString("from", null));
        assertFalse(state.getBoolean("isPostingBaseData_no15", false));
        // A day key still unequal to today's day of year is what keeps the report due.
        assertNotEquals(GeneralUtils.getDayOfYear(), state.getInt(dayKey, 0));
    }

    @Test
    public void eachReporterBuildsAndPostsItsRecordAndStaysDueAfterTheFailure() throws Exception {
        state.edit().putString("channel", "fb_ads").commit();
        post(() -> Robolectric.buildActivity(BaseDataActivity.class).create());
        assertFailedAndStillDue("used_day_base_no15");
        post(() -> BaseDataReporter.reportBaseDataOnce(app));
        assertFailedAndStillDue("used_day_base_no15");
        // still due: the next screen tries again
        post(() -> Robolectric.buildActivity(BaseDataActivity.class).create());
        assertFailedAndStillDue("used_day_base_no15");

        Field instance = StatReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the StatReporter singleton so that the service builds its reporter afresh in this
        // test.
        instance.set(null, null);
        ServiceController<AppLockerRemoteService> service = Robolectric.buildService(AppLockerRemoteService.class).create();
        post(() -> service.get().getStatReporter().reportIfNeeded());
        assertFailedAndStillDue("used_day_base");
        service.destroy();
    }

    @Test
    public void aPostCutOffWithItsProcessDoesNotBlockTheNextStart() throws Exception {
        // A posting flag left set, as after a process that died mid-post; onCreate below then
        // plays the next start.
        state.edit().putString("channel", "fb_ads").putBoolean("isPostingBaseData_no15", true).commit();
        app.onCreate(); // the next process start
        post(() -> BaseDataReporter.reportBaseDataOnce(app));
        assertFailedAndStillDue("used_day_base_no15");
    }
}
