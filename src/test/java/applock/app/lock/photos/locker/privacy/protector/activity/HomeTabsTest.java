/*
 * Drives the home screen through its bottom tabs and its back-press sequence. It checks what each
 * tap stores in the settings and state preferences and the lock-mode store, and which activity it
 * starts. Every test starts from Screens.reset with two launcher apps and the stat guide marked
 * complete. home() builds the activity, subscribes this test to the event bus and waits until the
 * app list has loaded. tab() switches the bottom navigation and drains the main looper before
 * looking the fragment up by tag. firstEnterEvents counts FirstEnterEvent posts, so tests can
 * check that a first interaction fires once.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.IconImageBean;
import applock.app.lock.photos.locker.privacy.protector.data.WallpaperResultEvent;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.*;
import de.greenrobot.event.EventBus;

import static applock.app.lock.photos.locker.privacy.protector.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home (HomePreferenceSelectActivity) and its tabs: locked apps, security settings, styles; the back-press guides. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Incremented by onEvent; the test registers in home() after setup, so events posted while the
     * activity is being built are not counted.
     */
    private int firstEnterEvents;
    private SharedPreferences settings, state;

    /**
     * EventBus subscriber method, found by its onEvent name once this test object is registered.
     */
    public void onEvent(HomePreferenceSelectActivity.FirstEnterEvent event) {
        firstEnterEvents++;
    }

    @Before
    public void setUp() throws Exception {
        // Drops the bus and lock modes left by an earlier test before any preference or package is
        // set up.
        reset();
        settings = SharedPrefsHelper.getLocalSettingPrefs(app());
        state = SharedPrefsHelper.getLocalStatePrefs(app());
        // Written with commit, which is synchronous, so the value is in place before home() builds
        // the activity.
        state.edit().putBoolean("locker_stat_guide_complete", true).commit();
        // Two launcher apps give the list its rows; the search step relies on only Maps matching
        // the term.
        launcherApp("com.example.chat", "Chat");
        launcherApp("com.example.maps", "Maps");
    }

    @After
    public void tearDown() throws Exception {
        // Leaves no bus subscriber or stored mode behind for the next test class.
        reset();
    }

    /**
     * Replaced by each home() call, so pause and resume always act on the latest activity.
     */
    private ActivityController<HomePreferenceSelectActivity> controller;

    private HomePreferenceSelectActivity home() throws Exception {
        // setup runs create, start and resume, so the app list starts loading here.
        controller = Robolectric.buildActivity(HomePreferenceSelectActivity.class).setup();
        HomePreferenceSelectActivity home = controller.get();
        // Registers once per test; later home() calls in the same test find it registered and skip
        // it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        RecyclerView list = home.findViewById(R.id.recycler_app_lock_list);
        // The list loads off the main thread; the screen is ready once the loading view is gone
        // and at least one row is laid out.
        waitFor(() -> home.findViewById(R.id.loading_ly).getVisibility() == View.GONE && list.getChildCount() > 0);
        return home;
    }

    private Fragment tab(HomePreferenceSelectActivity home, int item, String tag) {
        ((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.bnv_navigation)).setSelectedItemId(item);
        // Runs the posted fragment transaction so findFragmentByTag sees the newly selected tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void lockedAppsTabLocksAndUnlocksInTheSelectedModeAndSearches() throws Exception {
        // Without usage access, a row tap shows UsagePermissionDialog instead of locking, as the
        // next test shows.
        grantUsageAccess();
        HomePreferenceSelectActivity home = home();
        // the first visit points at the first app row
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_guide_applock).getVisibility());
        assertEquals("Chat", ((android.widget.TextView) home.findViewById(R.id.appName)).getText().toString());
        View list = home.findViewById(R.id.recycler_app_lock_list);
        // The first tap locks Chat, fires the first-enter event and toasts the success tip.
        row(list, "Chat").performClick();
        assertEquals("[com.example.chat]", AppListManager.getLockedPackages(app()).toString());
        assertEquals(1, firstEnterEvents);
        assertEquals(home.getString(R.string.app_lock_success_tip, "Chat"), ShadowToast.getTextOfLatestToast());
        // A second tap on the same row unlocks it, leaving the stored set empty.
        row(list, "Chat").performClick();
        assertTrue(AppListManager.getLockedPackages(app()).isEmpty());

        home.findViewById(R.id.iv_search).performClick();
        ((EditText) home.findViewById(R.id.et_app)).setText("MAP");
        // The filter result arrives asynchronously; one remaining row shows that the uppercase
        // term matched Maps and not Chat.
        waitFor(() -> ((RecyclerView) list).getChildCount() == 1);
        assertNotNull(row(list, "Maps"));
    }

    @Test
    public void lockedAppsTabAsksForUsageAccessAndForAnEmailBeforeSystemEntries() throws Exception {
        // Labels become settings and dialer because substring(12) drops the 12-character
        // com.android. prefix.
        for (String pkg : new String[]{"com.android.settings", "com.android.dialer"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        HomePreferenceSelectActivity home = home();
        View list = home.findViewById(R.id.recycler_app_lock_list);
        // Usage access is not granted yet, so the tap opens the permission dialog and locks
        // nothing.
        row(list, "dialer").performClick();
        assertTrue(lastDialog() instanceof UsagePermissionDialog);
        assertTrue(AppListManager.getLockedPackages(app()).isEmpty());

        grantUsageAccess();
        // Pausing and resuming makes the screen reload after access is granted; the wait covers
        // the asynchronous reload.
        controller.pause().resume();
        waitFor(() -> row(list, "dialer") != null);
        // The settings prompt is cancelled, so that row is not locked, and the next system row
        // asks again.
        row(list, "settings").performClick();
        lastDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        row(list, "dialer").performClick();
        // No e-mail is stored yet, so the system entry asks for one before it locks.
        EmailPromptDialog prompt = (EmailPromptDialog) lastDialog();
        assertTrue(AppListManager.getLockedPackages(app()).isEmpty());
        // the user types the address twice and confirms: the row of this tap locks
        for (int id : new int[]{R.id.dialog_edit_email, R.id.dialog_ok_edit_email}) {
            prompt.findViewById(id).requestFocus();
            ((EditText) prompt.findViewById(id)).setText("me@mail.example");
        }
        // a first address changed after the second matched it is not taken; put back, it is
        EditText first = prompt.findViewById(R.id.dialog_edit_email);
        first.requestFocus();
        first.setText("you@mail.example");
        prompt.findViewById(R.id.dialog_btn_ok).performClick();
        // The mismatch saves nothing and leaves the dialog usable for the next confirm.
        assertFalse(settings.contains("locker_email"));
        first.requestFocus();
        first.setText("me@mail.example");
        prompt.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("me@mail.example", settings.getString("locker_email", ""));
        // Only the dialer row, whose tap opened the prompt, ends up locked; the cancelled settings
        // row does not.
        assertEquals("[com.android.dialer]", AppListManager.getLockedPackages(app()).toString());
    }

    @Test
    public void securityTabStoresTheStrategyAndSwitchesWhereTheLockReadsThem() throws Exception {
        HomePreferenceSelectActivity home = home();
        // tag_se is the fragment tag under which the security tab is added.
        View page = tab(home, R.id.security_setting, "tag_se").getView();
        // One click on each: the lock-after row sets the strategy, and each icon flips its switch
        // from its default.
        for (int id : new int[]{R.id.lock_mode_ll_lock_after_5_mins, R.id.iv_hide_path, R.id.iv_vibrate,
                R.id.iv_unlock_animation, R.id.iv_open_home_voice, R.id.iv_open_lock_voice}) {
            page.findViewById(id).performClick();
        }
        // Strategy 1 is the value the lock-after-5-minutes row stores.
        assertEquals(1, settings.getInt("locker_setting_locker_strategy", 0));
        assertEquals(1, firstEnterEvents);
        // The hide-path icon turns show_pattern off.
        assertFalse(settings.getBoolean("show_pattern", true));
        assertTrue(settings.getBoolean("unlock_animation", false));
        assertTrue(LockerSettings.isUnlockVibrationOn(app()));
        assertTrue(WallpaperUtils.isHomeLiveVoiceEnabled(app()));
        assertTrue(WallpaperUtils.isLiveVoiceEnabled(app()));
        // the rows lead to the unlock-mode, e-mail and about screens
        for (Object[] r : new Object[][]{{R.id.security_setting_ll_unlock_password, AppLockSelectModeActivity.class},
                {R.id.security_setting_ll_unlock_e_mail, AppLockerEmailActivity.class}, {R.id.ll_about_and_term_policy, AboutActivity.class}}) {
            page.findViewById((Integer) r[0]).performClick();
            // getNextStartedActivity consumes each intent, so each row is checked against its own
            // start.
            assertEquals(((Class<?>) r[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void stylesTabStoresAStyleOfTheCurrentKindAndSendsTheOtherKindToThePasswordScreen() throws Exception {
        HomePreferenceSelectActivity home = home();
        // tag_cu is the fragment tag of the styles tab.
        Fragment styles = tab(home, R.id.style_option, "tag_cu");
        GridView grid = styles.getView().findViewById(R.id.style_gridview);
        // The style icons load asynchronously; all ten must be in the adapter with drawables
        // before items are clicked.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        for (int i = 0; i < 10; i++) assertNotNull(((IconImageBean) grid.getAdapter().getItem(i)).getDrawable());
        // Position 2 is of the kind in use, so it is stored at once.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("lionmobi.ezlocker.unlock_type_pattern3", LockerSettings.getButtonStyleType(app()));

        // Position 1 is of the other kind: the stored style stays unchanged and a dialog fragment
        // offers the password screen.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Lets the dialog fragment commit before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        IncorrectModeDialog dialog = (IncorrectModeDialog) styles.getFragmentManager().findFragmentByTag("dialog_to_psw");
        assertEquals("lionmobi.ezlocker.unlock_type_pattern3", LockerSettings.getButtonStyleType(app()));
        dialog.getView().findViewById(R.id.incorrect_mode_dialog_btn_ok).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppLockModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The password screen receives the dialog tag and the clicked position, 1 here.
        assertEquals("dialog_to_psw", next.getStringExtra("incorrect_mode"));
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void backPressShowsTheGuidesThenThePromptsThenQuitsOnTheSecondPress() throws Exception {
        grantUsageAccess();
        // With usage access and a selected mode locking Chat, the first back press shows the lock
        // guide.
        mode("Default", true, "com.example.chat");
        HomePreferenceSelectActivity home = home();
        home.onBackPressed();
        LockGuideDialog lockGuide = (LockGuideDialog) lastDialog();
        lockGuide.dismiss();
        // After the lock guide is dismissed, resuming brings up the wallpaper guide.
        controller.pause().resume();
        WallpaperGuideDialog wallpaperGuide = (WallpaperGuideDialog) lastDialog();
        wallpaperGuide.findViewById(R.id.tv_try).performClick();
        // Try switches the bottom navigation to the wallpaper tab.
        assertEquals(R.id.wallpaper_option, ((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.bnv_navigation)).getSelectedItemId());

        home = home();  // next visit: no e-mail yet
        home.onBackPressed();
        assertTrue(lastDialog() instanceof EmailPromptDialog);
        // Storing an e-mail moves the next visit's back press on to the overlay check.
        settings.edit().putString("locker_email", "me@mail.example").commit();
        home = home();  // no overlay permission
        home.onBackPressed();
        assertTrue(lastDialog() instanceof AllowOverlayDialog);
        // With overlays allowed no prompt is left, so back press falls through to the quit toast.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        home = home();
        home.onBackPressed();
        assertEquals(home.getString(R.string.click_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void wallpaperResultBringsTheRatingPromptOnce() throws Exception {
        HomePreferenceSelectActivity home = home();
        // Set before the event is posted; showing the rating prompt clears it.
        state.edit().putBoolean("wallpaper_result_seen", true).commit();
        EventBus.getDefault().post(new WallpaperResultEvent());
        // The rating prompt is a fragment, so idling runs its commit before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("tag_show_rating"));
        assertFalse(state.getBoolean("wallpaper_result_seen", true));
    }
}
