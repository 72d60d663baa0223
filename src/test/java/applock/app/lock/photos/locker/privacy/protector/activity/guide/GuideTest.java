/*
 * Drives ApplockGuideActivity under Robolectric through touches on the pattern view and clicks on
 * the PIN keypad. After each input the main looper is advanced so posted work runs. The test then
 * checks the prompt text, the values written to the settings and state preferences, and the next
 * activity started. Permissions are faked with grantPermissions, either before the guide starts or
 * while it is stopped. The helpers share the controller and guide fields, so startGuide must run
 * before any of them, and after a recreate the guide field must be read again.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.Workers;
import applock.app.lock.photos.locker.privacy.protector.activity.AppUsagePermissionActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.ApplockGuideActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.DrawOverAllActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2, the first-run guide: a pattern (drawn with touches on PatternView) or a PIN (typed on PasswordView's
 * keys) set twice is stored, a mismatch or a short pattern is refused; then the permissions page or home.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = SharedPrefsHelper.getLocalSettingPrefs(app);
    private final SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(app);
    /**
     * Kept so that tests can recreate, pause, stop and restart the same activity, not only read
     * it.
     */
    private ActivityController<ApplockGuideActivity> controller;
    private ApplockGuideActivity guide;

    private void startGuide() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before any touch is sent.
        controller = Robolectric.buildActivity(ApplockGuideActivity.class).setup();
        guide = controller.get();
        // Runs the messages the activity posted during startup without moving the clock.
        idle(0);
    }

    private void idle(int millis) {
        // Moves the paused main looper's clock forward by millis and runs everything due by then;
        // 0 runs only tasks that are already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void grantPermissions() {
        ResolveInfo settingsPage = new ResolveInfo();
        settingsPage.activityInfo = new ActivityInfo();
        settingsPage.activityInfo.packageName = "com.android.settings";
        settingsPage.activityInfo.name = "com.android.settings.UsageAccess";
        // Makes the usage access settings intent resolve to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settingsPage);
        // Gives the usage stats query one record for this package; with the overlay flag below,
        // both permissions read as granted in the tests that call this.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(1).setLastTimeStamp(2).build());
        ShadowSettings.setCanDrawOverlays(true);
    }

    private String shownText() {
        return ((TextView) guide.findViewById(R.id.introduce_text)).getText().toString();
    }

    private void click(int id) {
        guide.findViewById(id).performClick();
        idle(0);
    }

    /** Drags a finger over the PatternView through the centres of the given cells (row * 3 + column). */
    private void draw(int... cells) {
        PatternView pattern = guide.findViewById(R.id.passwordPatternView);
        // One third of the shorter side, because the grid is taken as square and centred in the
        // view. For a 300 by 360 view, side is 100, the x margin is 0 and the y margin is 30, so
        // cell 5 (row 1, column 2) is hit at x 250 and y 180.
        float side = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        // Runs one step more than there are cells. Step 0 is DOWN on the first cell and the middle
        // steps are MOVEs. The extra last step is UP, and Math.min makes it repeat the last cell.
        // Every event shares one downTime, and the events are 10 ms apart.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (pattern.getWidth() - 3 * side) / 2 + (cell % 3 + 0.5f) * side;
            float y = (pattern.getHeight() - 3 * side) / 2 + (cell / 3 + 0.5f) * side;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, x, y, 0);
            pattern.dispatchTouchEvent(event);
            // Returns the event to the MotionEvent pool once it has been dispatched.
            event.recycle();
        }
        idle(0);
    }

    /** Presses the PasswordView's digit buttons. */
    private void type(String digits) {
        ViewGroup pad = guide.findViewById(R.id.passwordView);
        for (char digit : digits.toCharArray()) {
            // Walks a two-level layout, rows that hold Button keys, and clicks every key whose
            // label equals the digit; a label found twice would be pressed twice.
            for (int r = 0; r < pad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    Button key = (Button) row.getChildAt(k);
                    if (key.getText().toString().equals(String.valueOf(digit))) {
                        key.performClick();
                    }
                }
            }
        }
        idle(0);
    }

    private String nextStarted() {
        // Each call takes the intent off the shadow's queue, so the next call returns the
        // following start, or null when none is left.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void assertGuideFinishedIntoHome() {
        // Shared ending: the completion flag is set, locking is enabled, home is started and the
        // guide is closing.
        assertTrue(state.getBoolean("locker_stat_guide_complete", false));
        assertTrue(settings.getBoolean("locker_setting_enable", false));
        assertEquals(HomePreferenceSelectActivity.class.getName(), nextStarted());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void patternDrawnTwiceIsStoredAndWithBothPermissionsTheGuideGoesHome() {
        grantPermissions();
        startGuide();
        draw(0, 2); // takes 0, 1, 2: too short
        assertEquals(app.getString(R.string.connect_4dots), shownText());
        // A second on, the error prompt has been replaced by the first-entry prompt again.
        idle(1000);
        assertEquals(app.getString(R.string.set_unlock_pattern), shownText());
        draw(0, 1, 2, 5);
        assertEquals(app.getString(R.string.pattern_confirm), shownText());
        draw(0, 3, 6, 7);
        assertEquals(app.getString(R.string.pattern_not_match), shownText());
        // The mismatch empties the view and stores nothing. The next draw below is checked against
        // the first pattern, so that pattern is still held.
        assertEquals("", ((PatternView) guide.findViewById(R.id.passwordPatternView)).getPatternString());
        assertFalse(settings.contains("locker_password"));
        draw(0, 1, 2, 5);
        // Mode 0 marks a pattern, which is stored as one digit per cell in drawing order: cells 0,
        // 1, 2, 5 give "0125".
        assertEquals(0, settings.getInt("locker_setting_locker_mode", -1));
        assertEquals("0125", settings.getString("locker_password", null));
        assertEquals("lionmobi.ezlocker.unlock_type_pattern_normal", settings.getString("btn_style_type", null));
        assertGuideFinishedIntoHome();
    }

    @Test
    public void pinTypedTwiceIsStoredThenPermissionPageButtonsAndSkip() {
        startGuide();
        click(R.id.change_to_pin_button);
        type("12");
        // One U+25CF bullet is shown for each digit pressed.
        assertEquals("\u25CF\u25CF", ((TextView) guide.findViewById(R.id.tv_password)).getText().toString());
        type("34");
        // The fourth digit completes the entry with no confirm key and switches to the confirm
        // prompt.
        assertEquals(app.getString(R.string.password_confirm), shownText());
        type("1243");
        assertEquals(app.getString(R.string.pin_not_match), shownText());
        assertEquals("", ((TextView) guide.findViewById(R.id.tv_password)).getText().toString());
        assertFalse(settings.contains("locker_password"));
        type("1234");
        // Mode 1 marks a PIN, stored as typed.
        assertEquals(1, settings.getInt("locker_setting_locker_mode", -1));
        assertEquals("1234", settings.getString("locker_password", null));
        assertEquals("lionmobi.ezlocker.unlock_type_number_normal", settings.getString("btn_style_type", null));
        // usage access and overlay missing: the permissions page
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.guide_new_view_pager)).getCurrentItem());
        assertFalse(state.getBoolean("locker_stat_guide_complete", false));

        click(R.id.guide_permission_btn_usage_access);
        assertEquals(AppUsagePermissionActivity.class.getName(), nextStarted());
        click(R.id.guide_permission_btn_draw_overall);
        assertEquals(DrawOverAllActivity.class.getName(), nextStarted());
        // With permissions still missing, skipping does not finish the guide; it shows the skip
        // dialog found below by its tag.
        click(R.id.tv_tip_go_to_home_page);
        assertFalse(guide.isFinishing());
        DialogFragment dialog = (DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("tag_guide_skip_dialog");
        // The dialog's cancel button still ends the guide and goes home.
        dialog.getView().findViewById(R.id.tv_cancel_button).performClick();
        idle(0);
        assertGuideFinishedIntoHome();
    }

    @Test
    public void afterARotationInStepOneItsHandAnimationStopsWhenTheStepIsDone() throws Exception {
        startGuide();
        // Taken before the recreate, so threads started by the rebuilt pages count as new.
        Set<Thread> before = Workers.snapshot();
        controller.recreate();
        // The old instance is destroyed by recreate, so the views must be looked up on the new
        // one.
        guide = controller.get();
        idle(0);
        click(R.id.change_to_pin_button);
        type("1234");
        type("1234");
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.guide_new_view_pager)).getCurrentItem());
        // the restored step-one page is the one stopped: its hand animation thread ends
        Workers.joinNew(before);
        // After waiting on new threads, any new thread still present must not carry a default
        // "Thread-N" name.
        for (Thread t : Workers.snapshot()) {
            if (!before.contains(t)) assertFalse(t.getName(), t.getName().startsWith("Thread-"));
        }
    }

    @Test
    public void permissionsGrantedInSettingsLetTheSkipGoStraightHome() {
        startGuide();
        click(R.id.change_to_pin_button);
        type("5555");
        type("5555");
        // the user leaves for the settings pages, grants both and comes back
        controller.pause().stop().saveInstanceState(new Bundle());
        grantPermissions();
        // Restarting and resuming makes the permissions page see the grants made while it was
        // stopped.
        controller.restart().resume();
        idle(0);
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.guide_new_view_pager)).getCurrentItem());
        // A permission that is already granted leaves its button disabled.
        assertFalse(guide.findViewById(R.id.guide_permission_btn_usage_access).isEnabled());
        click(R.id.tv_tip_go_to_home_page);
        // With both permissions granted, skip opens no dialog and finishes at once.
        assertNull(guide.getSupportFragmentManager().findFragmentByTag("tag_guide_skip_dialog"));
        assertGuideFinishedIntoHome();
    }
}
