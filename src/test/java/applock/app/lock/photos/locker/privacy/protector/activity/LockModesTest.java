/*
 * Exercises the lock-mode screens against the real mode DAO: the list, the add/edit editor and the
 * result screen. Each is built by Robolectric from the intent the previous screen started. Tests
 * seed modes with Screens.mode and read them back with stored, which scans every mode for the
 * name. list(rows) builds the list activity and waits for its rows, because modes load off the
 * main thread. Every test starts and ends with Screens.reset, so no mode or bus subscriber carries
 * over between tests.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.*;

import static applock.app.lock.photos.locker.privacy.protector.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lock modes: the list (activate, delete), adding and editing a mode, the result screen. */
@RunWith(RobolectricTestRunner.class)
public class LockModesTest {
    /**
     * JUnit runs this even when a test fails, so failed tests also leave no modes behind.
     */
    @org.junit.After
    public void tearDown() throws Exception {
        reset();
    }

    @Before
    public void setUp() throws Exception {
        reset();
        launcherApp("com.example.chat", "Chat");
        // Every test has usage access, so lock taps are not stopped by the permission dialog.
        grantUsageAccess();
    }

    /**
     * Returns null when no mode has the name; with duplicates, the first one from getAll wins.
     */
    private static LockModeBean stored(String name) {
        for (LockModeBean mode : modes().getAll()) if (name.equals(mode.modeName)) return mode;
        return null;
    }

    /**
     * Waits for exactly rows laid-out children; waitFor throws if the count never matches.
     */
    private static LockModeActivity list(int rows) throws Exception {
        LockModeActivity screen = Robolectric.buildActivity(LockModeActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == rows);
        return screen;
    }

    @Test
    public void modeListActivatesAndDeletesButNotTheActiveMode() throws Exception {
        // Default is the active mode; Work and Night are inactive, and only Work locks Chat.
        mode("Default", true);
        mode("Work", false, "com.example.chat");
        mode("Night", false);
        LockModeActivity screen = list(3);
        View rv = screen.findViewById(R.id.rv);
        // a row tapped after the list's data changed, before the next layout, is let go
        View night = row(rv, "Night");
        ((RecyclerView) rv).getAdapter().notifyDataSetChanged();
        night.performClick();
        // Nothing has been shown yet in this test, so a null last dialog means the stale click
        // opened nothing.
        assertNull(lastDialog());
        // Runs the pending layout so the rows are current again before the next taps.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(rv, "Default").findViewById(R.id.rl_more).performClick();
        // Deleting the selected mode is refused with a toast and no confirmation.
        lastDialog().findViewById(R.id.ll_delete).performClick();
        assertEquals(screen.getString(R.string.delete_mode_tip_2), ShadowToast.getTextOfLatestToast());

        row(rv, "Night").findViewById(R.id.rl_more).performClick();
        lastDialog().findViewById(R.id.ll_delete).performClick();
        // An inactive mode asks for confirmation before it is deleted.
        assertTrue(lastDialog() instanceof ModeConfirmDialog);
        lastDialog().findViewById(R.id.tv_ok).performClick();
        assertNull(stored("Night"));
        waitFor(() -> ((RecyclerView) rv).getChildCount() == 2);  // the list reloads

        // Tapping an inactive row asks to switch; confirming selects Work, clears Default and
        // closes the list.
        row(rv, "Work").performClick();
        lastDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(stored("Work").isSelected);
        assertFalse(stored("Default").isSelected);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addModeSavesTheNameAndAppsAppliesItAndShowsTheResult() throws Exception {
        // Two system entries, labelled settings and dialer once the 12-character com.android.
        // prefix is dropped.
        for (String pkg : new String[]{"com.android.settings", "com.android.dialer"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        mode("Default", true);
        // Only the selected Default mode exists, so the list shows one row.
        LockModeActivity screen = list(1);
        screen.findViewById(R.id.ll_add).performClick();
        // The add button starts the editor; its intent is replayed into a new Robolectric
        // activity.
        Intent add = shadowOf(screen).getNextStartedActivity();
        AddModeActivity editor = Robolectric.buildActivity(AddModeActivity.class, add).setup().get();
        View rv = editor.findViewById(R.id.rv);
        // The editor's app list loads asynchronously; the dialer row appearing shows it has
        // arrived.
        waitFor(() -> row(rv, "dialer") != null);
        // with no e-mail yet a system entry asks for one first; the prompt locks the entry of its own tap
        row(rv, "settings").performClick();
        lastDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        row(rv, "dialer").performClick();
        EmailPromptDialog prompt = (EmailPromptDialog) lastDialog();
        for (int id : new int[]{R.id.dialog_edit_email, R.id.dialog_ok_edit_email}) {
            prompt.findViewById(id).requestFocus();
            ((EditText) prompt.findViewById(id)).setText("me@mail.example");
        }
        prompt.findViewById(R.id.dialog_btn_ok).performClick();
        ((RecyclerView) rv).scrollToPosition(4);
        waitFor(() -> row(rv, "Chat") != null);
        // a search term erased again brings back the whole list
        editor.findViewById(R.id.iv_search).performClick();
        ((EditText) editor.findViewById(R.id.et_app_search)).setText("maps");
        waitFor(() -> row(rv, "Chat") == null);
        // The delete icon erases the search term.
        editor.findViewById(R.id.iv_delete).performClick();
        ((RecyclerView) rv).scrollToPosition(4);
        waitFor(() -> row(rv, "Chat") != null);
        // Back here does not end the editor: its rows and save button are still used below.
        editor.onBackPressed();
        row(rv, "Chat").performClick();
        ((EditText) editor.findViewById(R.id.et_mode_name)).setText("Work");
        // Save-and-apply stores Work as selected and deselects Default.
        editor.findViewById(R.id.tv_save_apply).performClick();
        LockModeBean work = stored("Work");
        // The lock list holds the dialer, locked through the e-mail prompt, and then Chat, in tap
        // order.
        assertEquals("[com.android.dialer, com.example.chat]", work.lockList.toString());
        assertTrue(work.isSelected);
        assertFalse(stored("Default").isSelected);

        // The editor finishes and starts the result screen after a delay; five seconds of looper
        // time cover it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveModeResultActivity.class.getName(), result.getComponent().getClassName());
        // Built with window focus and then given three seconds of looper time before back is
        // pressed.
        SaveModeResultActivity shown = Robolectric.buildActivity(SaveModeResultActivity.class, result).setup().windowFocusChanged(true).get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void editRefusesAnEmptyNameAndBackOffersToSave() throws Exception {
        mode("Default", true);
        mode("Work", false, "com.example.chat");
        LockModeActivity screen = list(2);
        row(screen.findViewById(R.id.rv), "Work").findViewById(R.id.rl_more).performClick();
        lastDialog().findViewById(R.id.ll_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        AddModeActivity editor = Robolectric.buildActivity(AddModeActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.et_mode_name);
        assertEquals("Work", name.getText().toString());
        // An empty name is refused with a toast, and the stored Work mode is left in place.
        name.setText("");
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals(editor.getString(R.string.save_mode_name_tip), ShadowToast.getTextOfLatestToast());
        assertNotNull(stored("Work"));

        name.setText("Office");
        // Unsaved changes make back offer to save; confirming renames Work to Office and keeps two
        // modes and its Chat lock.
        editor.onBackPressed();
        assertTrue(lastDialog() instanceof SaveTipDialog);
        lastDialog().findViewById(R.id.tv_ok).performClick();
        List<LockModeBean> all = modes().getAll();
        assertEquals(2, all.size());
        assertEquals("[com.example.chat]", stored("Office").lockList.toString());
    }
}
