/*
 * Main settings screen whose bottom navigation bar switches among four fragments in one container,
 * hiding and showing them instead of replacing them. A back press works through closing steps in
 * order. One of three one-shot prompts may then appear: a lock guide, an email prompt or an
 * overlay-permission dialog. Only after that comes a double-press exit, and dialogShown allows at
 * most one such prompt per instance. Fields such as resumed, pendingWallpaperGuide and
 * showRatingOnResume let event handlers and dialogs defer work to onResume, while
 * SharedPreferences flags make each guide appear once. A background thread can poll for the
 * overlay permission and open DrawOverAllActivity once it is granted.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.AppListFragment;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.SecuritySettingsFragment;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.StyleSelectFragment;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.WallpaperFragment;
import applock.app.lock.photos.locker.privacy.protector.adapter.LockAppAdapter2;
import applock.app.lock.photos.locker.privacy.protector.data.WallpaperResultEvent;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.AllowOverlayDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.EmailPromptDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.LockGuideDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.RatingFragment;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.WallpaperGuideDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomePreferenceSelectActivity extends BaseDataActivity implements View.OnClickListener {
    /**
     * needsFragmentCleanup is set by onRestoreInstanceState. dialogShown, once true, blocks every
     * back-press prompt for the rest of this instance.
     */
    private boolean needsFragmentCleanup, dialogShown = false;
    /**
     * Volatile because the polling thread reads it while onResume and the thread itself write it
     * from different threads.
     */
    private volatile boolean overlayWatchDone = false;
    /**
     * The tab position passed to showFragment(), set by navListener to 0, 1, 3 or 4, and saved and
     * restored across recreation.
     */
    private int fragmentType = 0;
    /**
     * True for 2000 ms after the first back press that reaches the exit step; a second press in
     * that window leaves the screen.
     */
    private boolean exitPending = false;
    /**
     * True between onResume and onStop; the WallpaperResultEvent handler uses it to choose between
     * showing the rating now or deferring it.
     */
    private boolean resumed = false;
    private BottomNavigationView bottomNav;
    private View guideLayout;
    private LockGuideDialog appListDialog;
    private WallpaperGuideDialog wallpaperGuide;
    /**
     * Set when the lock guide dialog is shown; onResume then offers the wallpaper guide once that
     * dialog is no longer showing.
     */
    private boolean pendingWallpaperGuide;
    private boolean showRatingOnResume = false;
    private EmailPromptDialog emailDialog;
    private AllowOverlayDialog overlayDialog;
    private AppListFragment lockedAppsFragment;
    private SecuritySettingsFragment securityFragment;
    private StyleSelectFragment styleFragment;
    private WallpaperFragment wallpaperFragment;

    /**
     * Hides each fragment created so far, so after showFragment only the target tab remains
     * visible.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (lockedAppsFragment != null) {
            ft.hide(lockedAppsFragment);
        }
        if (securityFragment != null) {
            ft.hide(securityFragment);
        }
        if (styleFragment != null) {
            ft.hide(styleFragment);
        }
        if (wallpaperFragment != null) {
            ft.hide(wallpaperFragment);
        }
    }

    private void showFragment(FragmentTransaction ft, int pos) {
        // Everything is hidden first, then the target is added or shown in the same transaction,
        // which is committed at the end.
        hideFragments(ft);
        // Switching tabs also closes the first-run guide overlay.
        if (guideLayout.getVisibility() == View.VISIBLE) guideLayout.setVisibility(View.GONE);
        switch (pos) {
            case 0:
                if (lockedAppsFragment == null) {
                    lockedAppsFragment = AppListFragment.newInstance();
                    // These tags must match the lookups in onResumeFragments(), which find the fragments again
                    // after recreation.
                    ft.add(R.id.container_main_preferences, lockedAppsFragment, "tag_lo");
                } else {
                    ft.show(lockedAppsFragment);
                }
                break;
            case 1:
                if (securityFragment == null) {
                    securityFragment = SecuritySettingsFragment.newInstance("foo6");
                    ft.add(R.id.container_main_preferences, securityFragment, "tag_se");
                } else
                    ft.show(securityFragment);
                break;
            case 3:
                if (styleFragment == null) {
                    styleFragment = StyleSelectFragment.newInstance("foo8");
                    ft.add(R.id.container_main_preferences, styleFragment, "tag_cu");
                } else {
                    ft.show(styleFragment);
                }
                // Runs on every switch to this tab, whether the fragment was just added or only
                // shown again.
                styleFragment.restoreSelection();
                break;
            case 4:
                if (wallpaperFragment == null) {
                    wallpaperFragment = WallpaperFragment.newInstance("foo9");
                    ft.add(R.id.container_main_preferences, wallpaperFragment, "tag_wall");
                } else {
                    ft.show(wallpaperFragment);
                }
                break;
            default:
                break;
        }
        // Committed here, so each caller must pass a fresh transaction and must not commit it
        // itself.
        ft.commit();
    }

    private void initViews() {
        bottomNav = (BottomNavigationView) findViewById(R.id.bnv_navigation);
        guideLayout = findViewById(R.id.layout_guide_applock);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
    }

    /**
     * 检查当前缺少的权限
     */
    private boolean needsSetup() {
        //是否需要绘制提示
        boolean canDrawOver = PermissionHelper.hasOverlayPermission(this);
        // Below Lollipop usage access is not checked and counts as granted.
        boolean canUseUsage = true;
        // 是否需要使用应用使用情况权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canUseUsage = DeviceCheckUtils.hasUsageStatsAccess(this);
        }
        // True when either overlay or usage access is missing; onStart enables the locker setting
        // only when this is false.
        return !canDrawOver || !canUseUsage;
    }

    /**
     * The lock guide is offered only while lanuch_times is 0 or 1, only if is_guide_lock was never
     * set, and only when the locked-apps fragment has at least one selected app. Any exception
     * counts as no.
     */
    private boolean shouldShowGuide() {
        if (SharedPrefsHelper.getLocalStatePrefs(this).getInt("lanuch_times", 0) > 1) {
            return false;
        }
        try {
            if (SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("is_guide_lock", false)) {
                return false;
            }
            return lockedAppsFragment != null && lockedAppsFragment.getSelectedAppNames().size() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResumeFragments() {
        // The fields start null in a recreated activity, so showFragment would add a second copy
        // beside each restored fragment. Removing the restored ones by tag first leaves a single
        // fresh instance.
        super.onResumeFragments();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (needsFragmentCleanup) {
            // Cleared at once, so only the first resume after a restore does this removal.
            needsFragmentCleanup = false;

            lockedAppsFragment = (AppListFragment) fm.findFragmentByTag("tag_lo");
            if (lockedAppsFragment != null) {
                // Removal and the later add share transaction ft, which showFragment commits in
                // one step.
                ft.remove(lockedAppsFragment);
                lockedAppsFragment = null;
            }


            securityFragment = (SecuritySettingsFragment) fm.findFragmentByTag("tag_se");
            if (securityFragment != null) {
                ft.remove(securityFragment);
                securityFragment = null;
            }

            styleFragment = (StyleSelectFragment) fm.findFragmentByTag("tag_cu");
            if (styleFragment != null) {
                ft.remove(styleFragment);
                styleFragment = null;
            }

            wallpaperFragment = (WallpaperFragment) fm.findFragmentByTag("tag_wall");
            if (wallpaperFragment != null) {
                ft.remove(wallpaperFragment);
                wallpaperFragment = null;
            }
        }
        // On ordinary resumes this just shows the current tab again. For example, restored with
        // fragment_type 3, the old style fragment is removed and a new one is added and shown.
        showFragment(ft, fragmentType);
    }

    /**
     * Polls in the background until the overlay permission is granted, then opens DrawOverAllActivity.
     */
    public void watchOverlayPermission() {
        // The loop checks every 500 ms. It ends when the permission is seen, and then opens
        // DrawOverAllActivity once, or when this screen resumes.
        overlayWatchDone = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!overlayWatchDone) {
                    if (PermissionHelper.hasOverlayPermission(getApplicationContext())) {
                        Intent screenIntent = new Intent(HomePreferenceSelectActivity.this, DrawOverAllActivity.class);
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        startActivity(screenIntent);
                        overlayWatchDone = true;
                        break;
                    }
                    // An interrupt ends the loop without opening anything.
                    try { Thread.sleep(500); } catch (InterruptedException e) { break; }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The back press is used up by the first step that applies: return to the locked-apps tab,
        // close the guide overlay, leave search, show one prompt, and only then the exit handling.
        if (bottomNav.getSelectedItemId() != R.id.locked_apps) {
            bottomNav.setSelectedItemId(R.id.locked_apps);
            return;
        }
        if (guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
            return;
        }
        if (lockedAppsFragment.isSearchActive()) {
            lockedAppsFragment.resetSearchIfIdle();
            return;
        }
        // On Lollipop and up the lock guide also needs usage-access settings to be available on
        // the device; below Lollipop that check is skipped.
        if (!dialogShown && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DeviceCheckUtils.hasUsageAccessSettings(this))) {
            if (shouldShowGuide()) {
                dialogShown = true;
                // Any existing dialog is dismissed and a new one built, then given the current
                // selected app names.
                if (appListDialog == null) {
                    appListDialog = new LockGuideDialog(this);
                } else {
                    if (appListDialog.isShowing()) appListDialog.dismiss();
                    appListDialog = new LockGuideDialog(this);
                }
                ArrayList<String> toLockNames = lockedAppsFragment.getSelectedAppNames();
                appListDialog.setPackageNames(toLockNames);
                if (!appListDialog.isShowing()) {
                    appListDialog.show();
                    // Showing the guide queues the wallpaper guide for a later onResume and stores
                    // is_guide_lock, so the guide never returns.
                    pendingWallpaperGuide = true;
                    SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("is_guide_lock", true).apply();
                    return;
                }
                return;
            }
        }
        // The email prompt appears only when no locker_email is stored. Confirm only dismisses it,
        // and cancel closes this screen.
        if (!dialogShown && TextUtils.isEmpty(SharedPrefsHelper.getLocalSettingPrefs(this).getString("locker_email", ""))) {
            dialogShown = true;
            if (emailDialog == null) {
                emailDialog = new EmailPromptDialog(this, emailDialogListener, true);
            }
            if (!emailDialog.isShowing())
                emailDialog.show();
            return;
        }
        // The overlay dialog appears only when the permission is missing. OK starts polling and
        // opens DrawOverAllActivity, and cancel closes this screen.
        if (!dialogShown && !PermissionHelper.hasOverlayPermission(getApplicationContext())) {
            dialogShown = true;
            if (overlayDialog == null) {
                overlayDialog = new AllowOverlayDialog(this, new AllowOverlayDialog.OverlayListener() {
                    @Override
                    public void onOk() {
                        Intent screenIntent = new Intent(HomePreferenceSelectActivity.this, DrawOverAllActivity.class);
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        // Polling starts before the other screen opens, so it can catch the
                        // permission being granted while this screen is in the background;
                        // onResume stops it.
                        watchOverlayPermission();
                        startActivity(screenIntent);
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
            if (!overlayDialog.isShowing()) overlayDialog.show();
            return;
        }
        // The first press sets exitPending and shows a toast; a second press within 2000 ms calls
        // super, otherwise the delayed runnable clears the flag. onResume also clears it.
        if (exitPending) {
            super.onBackPressed();
            return;
        } else {
            exitPending = true;
            ToastUtils.showToast(this, R.string.click_again_to_quit);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Maps menu ids to positions 0, 1, 3 and 4, and records fragmentType after showing so
     * onSaveInstanceState stores the tab in view.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.locked_apps:
                    showFragment(ft, 0);
                    fragmentType = 0;
                    return true;
                case R.id.security_setting:
                    showFragment(ft, 1);
                    fragmentType = 1;
                    return true;
                case R.id.style_option:
                    showFragment(ft, 3);
                    fragmentType = 3;
                    return true;
                case R.id.wallpaper_option:
                    showFragment(ft, 4);
                    fragmentType = 4;
                    return true;
            }
            // Unknown items return false, so the bar does not mark them as selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_preferences);
        EventBus.getDefault().register(this);
        // The lock service is started each time this screen is created.
        startService(new Intent(this, AppLockerRemoteService.class));

        // first_enter_main defaults to true, so FirstEnterEvent is posted only on the first
        // creation ever. The flag is written before the post.
        boolean firstEnterMain = SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("first_enter_main", true);
        if (firstEnterMain) {
            SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("first_enter_main", false).apply();
            EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
        }
        // No fragment is added here; the first tab appears from onResumeFragments with
        // fragmentType 0.
        initViews();
    }

    @Override
    protected void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        // Dialogs that are still showing are dismissed before super.onDestroy(), so none outlives
        // the activity's window.
        if (overlayDialog != null && overlayDialog.isShowing())
            overlayDialog.dismiss();
        if (emailDialog != null && emailDialog.isShowing())
            emailDialog.dismiss();
        if (appListDialog != null && appListDialog.isShowing())
            appListDialog.dismiss();
        if (wallpaperGuide != null && wallpaperGuide.isShowing()) {
            wallpaperGuide.dismiss();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LockAppAdapter2.AppItemEvent event) {
        // Header height is the item's top plus lockedAppsFragment.getHeaderHeight(). For example,
        // 120 and 48 give a header 168 tall.
        final int top = event.getTop() + lockedAppsFragment.getHeaderHeight();
        if (isFinishing()) return;
        // The overlay guide runs at most once: main_guide is written with commit() right after the
        // header, icon and name are filled in.
        boolean guideFlag = SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("main_guide", false);
        if (!guideFlag) {
            guideLayout.setVisibility(View.VISIBLE);
            View view = guideLayout.findViewById(R.id.view_guide_header);
            ImageView image = (ImageView) guideLayout.findViewById(R.id.appIcon);
            TextView text = (TextView) guideLayout.findViewById(R.id.appName);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                }
            });
            params.height = top;
            view.setLayoutParams(params);
            image.setImageDrawable(event.getIcon());
            text.setText(event.getName());
            SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("main_guide", true).commit();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WallpaperResultEvent event) {
        try {
            SharedPreferences pref = SharedPrefsHelper.getLocalStatePrefs(this);
            // The rating is offered only if not yet rated and wallpaper_result_seen is set. That
            // flag is cleared first, so one result leads to at most one offer.
            if (!pref.getBoolean("rated", false) && pref.getBoolean("wallpaper_result_seen", false)) {
                pref.edit().putBoolean("wallpaper_result_seen", false).commit();
                // While the screen is not in the foreground, the dialog is deferred to the next
                // onResume.
                if (!resumed) {
                    showRatingOnResume = true;
                    return;
                }
                // The tag lookup keeps a second rating dialog from stacking on one already shown.
                if (getSupportFragmentManager().findFragmentByTag("tag_show_rating") == null) {
                    RatingFragment ratingFragment = RatingFragment.newInstance();
                    ratingFragment.show(getSupportFragmentManager(), "tag_show_rating");
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Marks restored fragments for removal in onResumeFragments and brings back the tab saved
        // in onSaveInstanceState.
        needsFragmentCleanup = true;
        fragmentType = savedInstanceState.getInt("fragment_type");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        exitPending = false;
        // Coming to the front stops any overlay polling thread and cancels a pending exit.
        overlayWatchDone = true;

        // 检测是否有权限权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceCheckUtils.hasUsageStatsAccess(this)) {
            // Stores the current usage-access state as usage_granted; below Lollipop it is always
            // stored as true.
            SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("usage_granted", false).commit();
        } else {
            SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("usage_granted", true).commit();
        }
        boolean hasWallpaperId = SharedPrefsHelper.getLocalStatePrefs(this).contains("current_wallpaper_id");
        boolean wallpaperSet = SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("is_set_wallpaper", false);
        boolean wallpaperGuideShown = SharedPrefsHelper.getLocalStatePrefs(this).getBoolean("is_guide_wallpaper", false);
        // The wallpaper guide is offered once, only after the lock guide was shown and has closed.
        // It also needs that no wallpaper id is stored, none was set, and the guide never
        // appeared.
        if (pendingWallpaperGuide && !hasWallpaperId && !wallpaperSet && !wallpaperGuideShown) {
            if (appListDialog != null && !appListDialog.isShowing()) {
                if (wallpaperGuide == null) {
                    wallpaperGuide = new WallpaperGuideDialog(this);
                }
                wallpaperGuide.setListener(new WallpaperGuideDialog.WallpaperGuideListener() {
                    @Override
                    public void onTry() {
                        if (bottomNav == null) {
                            return;
                        }
                        // Selecting the item through the bar runs navListener, which switches to
                        // the wallpaper tab.
                        bottomNav.setSelectedItemId(R.id.wallpaper_option);
                    }
                });
                if (!wallpaperGuide.isShowing()) {
                    wallpaperGuide.show();
                    SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean("is_guide_wallpaper", true).apply();
                    // Cleared only when the guide actually appears, so a later resume tries again
                    // otherwise.
                    pendingWallpaperGuide = false;
                }
            }
        }
        // Shows the rating that the WallpaperResultEvent handler deferred while the screen was not
        // resumed.
        if (showRatingOnResume) {
            showRatingOnResume = false;
            if (getSupportFragmentManager().findFragmentByTag("tag_show_rating") == null) {
                RatingFragment ratingFragment = RatingFragment.newInstance();
                ratingFragment.show(getSupportFragmentManager(), "tag_show_rating");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragment_type", fragmentType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // locker_setting_enable is turned on once both permissions are present; nothing here turns
        // it off.
        if (!needsSetup()) {
            SharedPrefsHelper.getLocalSettingPrefs(this).edit().putBoolean("locker_setting_enable", true).commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the screen still counts as resumed while
        // partly covered.
        resumed = false;
    }

    /**
     * Confirm only dismisses the dialog; cancel closes the whole screen.
     */
    public EmailPromptDialog.EmailPromptListener emailDialogListener = new EmailPromptDialog.EmailPromptListener() {
        @Override
        public void onConfirm() {
            emailDialog.dismiss();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * Posted from onCreate on the first entry only; it carries no data.
     */
    public static class FirstEnterEvent {
    }
}
