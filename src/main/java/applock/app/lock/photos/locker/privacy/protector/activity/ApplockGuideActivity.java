/*
 * Runs a first-use guide as a one- or two-page pager. Page one is the step-one fragment, and a
 * permission page is added only when usage access (Lollipop and up) or overlay permission is
 * missing. That choice, the current page and both fragments are saved across recreation so the
 * same pages come back. onPasswordSaved either moves to the permission page and restyles the step
 * indicator, or, with no second page, marks the guide done, enables the locker and opens
 * HomePreferenceSelectActivity. Back is disabled, and a launch carrying the "from_result" extra
 * goes straight to that screen.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.GuidePermissionFragment;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.GuideStepOneFragment;
import applock.app.lock.photos.locker.privacy.protector.adapter.FragmentPagerListAdapter;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.view.NonScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class ApplockGuideActivity extends BaseDataActivity
{
    private NonScrollableViewPager guidePager;

    private List<Fragment> fragments;
    private FragmentPagerListAdapter pagerAdapter;
    private GuideStepOneFragment stepOneFragment;
    private GuidePermissionFragment permissionFragment;
    /**
     * Decided only on a fresh start and then carried in saved state, so a permission granted while
     * the task lives does not remove the second page.
     */
    private boolean showStep2;
    /**
     * Pager index to restore; it stays 0 on a fresh start.
     */
    private int currentPage;

    private void initFragments()
    {
        // Page 0 is always the step-one fragment and page 1 the permission fragment. onPasswordSaved
        // casts page 0 and relies on this order.
        fragments = new ArrayList<>(2);
        // Fragments restored from saved state are reused rather than created again, so the pager
        // shows the instances the fragment manager kept.
        if (stepOneFragment == null) {
            stepOneFragment = GuideStepOneFragment.newInstance();
        }
        fragments.add(stepOneFragment);
        if (showStep2) {
            if (permissionFragment == null) {
                permissionFragment = GuidePermissionFragment.newInstance();
            }
            fragments.add(permissionFragment);
        }
    }

    private void setupProgressSteps()
    {
        View progressStep = findViewById(R.id.v_step);
        TextView stepTwoNumberTv = (TextView) progressStep.findViewById(R.id.tv_progress_two);
        // With two steps, the step-two marker gets the hollow_alpha background and a white number.
        // With one step, the connecting line and the step-two marker are hidden.
        if (showStep2) {
            progressStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_alpha_bg);
            stepTwoNumberTv.setTextColor(getResources().getColor(R.color.text_white));
        }
        else {
            progressStep.findViewById(R.id.v_line_one).setVisibility(View.GONE);
            progressStep.findViewById(R.id.fl_progress_two).setVisibility(View.GONE);
        }
    }

    private void setupViewPager()
    {
        guidePager = (NonScrollableViewPager) findViewById(R.id.guide_new_view_pager);
        // The adapter takes the list built by initFragments, so that method must run first.
        pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), fragments);
        guidePager.setAdapter(pagerAdapter);
    }

    /**
     * Swaps step one's number for its icon and gives step two the hollow background and main
     * colour. It runs when the guide moves to the permission page.
     */
    private void updateStepOneStyle()
    {
        View progressStep = findViewById(R.id.v_step);
        TextView stepTwoNumberTv = (TextView) progressStep.findViewById(R.id.tv_progress_two);

        progressStep.findViewById(R.id.tv_progress_one).setVisibility(View.GONE);
        progressStep.findViewById(R.id.iv_step_one).setVisibility(View.VISIBLE);
        progressStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_bg);
        stepTwoNumberTv.setTextColor(getResources().getColor(R.color.main_bg_color));
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        try {
            // Restores the saved page once fragments have resumed. Any exception here is ignored,
            // leaving the pager on its current page.
            guidePager.setCurrentItem(currentPage);
        }
        catch (Exception ignored) {}
    }

    public void onPasswordSaved()
    {
        if (showStep2) {
            guidePager.setCurrentItem(1, true);
            ((GuideStepOneFragment)fragments.get(0)).stopGuide();
            // The indicator is restyled after the page change so step one shows as done.
            updateStepOneStyle();
        }
        else {
            // Guide complete
            SharedPrefsHelper.getLocalStatePrefs(this).edit()
                    .putBoolean("locker_stat_guide_complete", true)
                    .commit();
            // Both flags are written with commit, so they are stored before the home screen opens.
            SharedPrefsHelper.getLocalSettingPrefs(this).edit()
                    .putBoolean("locker_setting_enable", true)
                    .commit();
            Intent intent = new Intent(this, HomePreferenceSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Unlock vibration is turned off on both paths.
        LockerSettings.setUnlockVibration(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_guide);
        if (savedInstanceState == null) {
            // True when usage access is missing on Lollipop and up, or overlay permission is
            // missing. Example: Lollipop and up with usage access but no overlay permission gives
            // true; pre-Lollipop with overlay permission gives false.
            showStep2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceCheckUtils.hasUsageStatsAccess(this)) ||
                          (!PermissionHelper.hasOverlayPermission(this));
        }
        else {
            showStep2 = savedInstanceState.getBoolean("shouldShowStep2");
            currentPage = savedInstanceState.getInt("currentPage");
            permissionFragment = (GuidePermissionFragment)getSupportFragmentManager().getFragment(savedInstanceState, "guidePermissionFragment");
            stepOneFragment = (GuideStepOneFragment)getSupportFragmentManager().getFragment(savedInstanceState, "guideStepOneFragment");
        }

        // These default-setting analytics events are logged on every onCreate, including
        // recreation from saved state.
        FlurryEvents.logDrawStrategyDefault("flurry.event_id.strategy.selection");
        FlurryEvents.logPlusModeDefault("flurry.event_id.plus_mode.selection");
        FlurryEvents.logEmailAddrDefault("flurry.event_id.email.setup");
        FlurryEvents.logVibrationDefaultOff("flurry.event_id.setting.vibration");
        FlurryEvents.logVisibleLineDefaultOn("flurry.event_id.setting.line_visible");
        FlurryEvents.logMagicAnimationDefaultOff("flurry.event_id.setting.magic_anime");
        FlurryEvents.logHomeScreenVideoVolumeDefaultOff("flurry.event_id.setting.volume_home");
        FlurryEvents.logAppLockVideoVolumeDefaultOff("flurry.event_id.setting.volume_applock");

        // Order matters: the fragment list and showStep2 must be ready before the indicator and
        // the pager are built.
        initFragments();
        setupProgressSteps();
        setupViewPager();
    }

    @Override
    public void onBackPressed()
    {
        // inhibit back
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try {
            // The page is read from the pager so the saved value matches the screen. Exceptions
            // are swallowed, which can leave the bundle only partly filled.
            currentPage = guidePager.getCurrentItem();
            outState.putInt("currentPage", currentPage);
            outState.putBoolean("shouldShowStep2", showStep2);
            if (permissionFragment != null) {
                // The permission fragment exists only when a second page was built, so it is saved
                // only then.
                getSupportFragmentManager().putFragment(outState, "guidePermissionFragment", permissionFragment);
            }
            getSupportFragmentManager().putFragment(outState, "guideStepOneFragment", stepOneFragment);
        }
        catch (Exception ignored) {}
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The extra's key and value are both "from_result". This check runs on every start, not
        // only at creation.
        if ("from_result".equals(getIntent().getStringExtra("from_result"))) {
            Intent intent = new Intent(this, HomePreferenceSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
