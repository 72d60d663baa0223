/*
 * Security settings screen where each row either flips a stored on/off value or opens another
 * activity. Each toggle reads its current value from storage, writes the opposite, swaps the
 * switch icon and logs the new value through FlurryEvents. The two lock-strategy rows act as a
 * pair: the choice is stored as 0 or 1 in the local settings SharedPreferences and redrawn from
 * there on every onResume(). The lock-sound switch is also redrawn when a SoundStateChangedEvent
 * arrives on the main thread. The prefs field is set in onCreateView(), which the fragment
 * lifecycle runs before onResume() and before any click.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AboutActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.AppLockSelectModeActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.AppLockerEmailActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.MessageProtectionActivity;
import applock.app.lock.photos.locker.privacy.protector.event.SoundStateChangedEvent;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;

import de.greenrobot.event.EventBus;

/**
 * Settings page for lock strategy, unlock password, unlock e-mail and several on/off switches. It
 * registers itself on EventBus once the view is built and unregisters in onDestroyView().
 */
public class SecuritySettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached after the first inflate, so a second onCreateView on the same instance returns this
     * view unchanged.
     */
    private View rootView;

    /**
     * These two rows and their boxes are for the screen-off and five-minute strategies;
     * updateStrategyBoxes() keeps exactly one box checked for the values 0 and 1.
     */
    private LinearLayout lockScreenOffRow;
    private LinearLayout lockAfter5MinsRow;
    private ImageView lockScreenOffBox;
    private ImageView lockAfter5MinsBox;

    private LinearLayout passwordRow;
    private LinearLayout emailRow;

    private ImageView hidePathSwitch;
    private ImageView unlockAnimationSwitch;

    private ImageView labIcon;

    /**
     * Set once in onCreateView and then read by onClick() and onResume(); the hide-path, animation
     * and strategy values live here.
     */
    private SharedPreferences prefs;

    private ImageView homeVolumeSwitch;
    private ImageView lockVolumeSwitch;

    private ImageView vibrateSwitch;

    public static SecuritySettingsFragment newInstance(String key) {
        // The argument is stored under "key" in the arguments bundle, which the framework keeps
        // when it recreates the fragment.
        SecuritySettingsFragment fragment = new SecuritySettingsFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateStrategyBoxes(int type){
        // 0 checks the screen-off box and clears the five-minute box, and 1 does the reverse. Any
        // other value leaves both icons as they were.
        switch (type){
            case 0:
                lockScreenOffBox.setImageResource(R.drawable.lock_mode_check_box_on);
                lockAfter5MinsBox.setImageResource(R.drawable.lock_mode_check_box_off);
                break;
            case 1:
                lockScreenOffBox.setImageResource(R.drawable.lock_mode_check_box_off);
                lockAfter5MinsBox.setImageResource(R.drawable.lock_mode_check_box_on);
                break;
        }
    }

    /**
     * Only 0 and 1 are stored. commit() finishes the write before returning, so the next read in
     * onResume() sees it.
     */
    private void saveLockStrategy(int type){
        // A stray value is dropped: saveLockStrategy(2) writes nothing, so the next onResume()
        // still shows the earlier choice.
        if(type == 0 || type == 1) {
            prefs.edit().putInt("locker_setting_locker_strategy", type).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance, so the switch icons are set and the EventBus registration runs a single
        // time.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_security_settings, container, false);

            // get the view
            lockScreenOffRow = (LinearLayout) rootView.findViewById(R.id.lock_mode_ll_lock_screen_off);
            lockAfter5MinsRow = (LinearLayout) rootView.findViewById(R.id.lock_mode_ll_lock_after_5_mins);

            lockScreenOffBox = (ImageView) rootView.findViewById(R.id.lock_mode_iv_lock_screen_off_box);
            lockAfter5MinsBox = (ImageView) rootView.findViewById(R.id.lock_mode_iv_lock_after_5_mins_box);

            passwordRow = (LinearLayout) rootView.findViewById(R.id.security_setting_ll_unlock_password);
            emailRow = (LinearLayout) rootView.findViewById(R.id.security_setting_ll_unlock_e_mail);

            hidePathSwitch = (ImageView) rootView.findViewById(R.id.iv_hide_path);

            vibrateSwitch = (ImageView) rootView.findViewById(R.id.iv_vibrate) ;

            unlockAnimationSwitch = (ImageView) rootView.findViewById(R.id.iv_unlock_animation);

            homeVolumeSwitch = (ImageView) rootView.findViewById(R.id.iv_open_home_voice);
            lockVolumeSwitch = (ImageView) rootView.findViewById(R.id.iv_open_lock_voice);

            labIcon = (ImageView) rootView.findViewById(R.id.iv_lab);

            // add Listeners
            homeVolumeSwitch.setOnClickListener(this);
            rootView.findViewById(R.id.ll_on_off_volume_home_screen).setOnClickListener(this);
            lockVolumeSwitch.setOnClickListener(this);
            rootView.findViewById(R.id.ll_on_off_volume_lock_screen).setOnClickListener(this);

            unlockAnimationSwitch.setOnClickListener(this);
            rootView.findViewById(R.id.ll_vibrate_switch).setOnClickListener(this);
            vibrateSwitch.setOnClickListener(this);

            rootView.findViewById(R.id.ll_show_random_animations).setOnClickListener(this);
            hidePathSwitch.setOnClickListener(this);
            rootView.findViewById(R.id.ll_hide_path).setOnClickListener(this);
            rootView.findViewById(R.id.ll_about_and_term_policy).setOnClickListener(this);

            lockScreenOffRow.setOnClickListener(this);
            lockAfter5MinsRow.setOnClickListener(this);

            passwordRow.setOnClickListener(this);
            emailRow.setOnClickListener(this);

            labIcon.setOnClickListener(this);

            // pref
            prefs = SharedPrefsHelper.getLocalSettingPrefs(getContext());

            // hide path switch
            if (prefs.getBoolean("show_pattern", true)) {
                hidePathSwitch.setImageResource(R.drawable.ic_switch_on);
            }
            else
                hidePathSwitch.setImageResource(R.drawable.ic_switch_off);

            // unlock animation random switch
            if (prefs.getBoolean("unlock_animation", false)) {
                unlockAnimationSwitch.setImageResource(R.drawable.ic_switch_on);
            } else {
                unlockAnimationSwitch.setImageResource(R.drawable.ic_switch_off);
            }

            // open home volume switch
            boolean homeVoiceOn = WallpaperUtils.isHomeLiveVoiceEnabled(getContext());
            if(homeVoiceOn){
                homeVolumeSwitch.setImageResource(R.drawable.ic_switch_on);
            }else{
                homeVolumeSwitch.setImageResource(R.drawable.ic_switch_off);
            }

            // open lock volume switch
            boolean lockVoiceOn = WallpaperUtils.isLiveVoiceEnabled(getContext());
            if(lockVoiceOn){
                lockVolumeSwitch.setImageResource(R.drawable.ic_switch_on);
            }else{
                lockVolumeSwitch.setImageResource(R.drawable.ic_switch_off);
            }

            // Vibration state comes from LockerSettings, read with the activity as context.
            vibrateSwitch.setImageResource(LockerSettings.isUnlockVibrationOn(getActivity())? R.drawable.ic_switch_on : R.drawable.ic_switch_off);

            // Registering only after every view is bound means onEventMainThread() finds
            // lockVolumeSwitch set.
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is caught, so view teardown always goes on.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception exception) {
        }
    }

    @Override
    public void onClick(View v) {
        // Every toggle case below decides from the stored value, not from the icon, so a value
        // changed elsewhere is flipped from its real state.
        switch (v.getId()){
            case R.id.iv_lab:
                startActivity(new Intent(getContext(), MessageProtectionActivity.class));
                break;
            case R.id.iv_open_home_voice:
            case R.id.ll_on_off_volume_home_screen:
                // Worked case: with home sound stored as on, a tap saves false, shows the off icon
                // and logs false; the next tap reverses all three.
                if(WallpaperUtils.isHomeLiveVoiceEnabled(getContext())){
                    WallpaperUtils.saveHomeLiveVoiceState(getContext(), false);
                    homeVolumeSwitch.setImageResource(R.drawable.ic_switch_off);
                    FlurryEvents.logHomeScreenVideoVolume("flurry.event_id.setting.volume_home", false);
                }else{
                    WallpaperUtils.saveHomeLiveVoiceState(getContext(), true);
                    homeVolumeSwitch.setImageResource(R.drawable.ic_switch_on);
                    FlurryEvents.logHomeScreenVideoVolume("flurry.event_id.setting.volume_home", true);
                }
                break;
            case R.id.iv_open_lock_voice:
            case R.id.ll_on_off_volume_lock_screen:
                // The lock-screen sound uses its own stored state, separate from the home-screen
                // one above.
                if(WallpaperUtils.isLiveVoiceEnabled(getContext())){
                    WallpaperUtils.saveLiveVoiceState(getContext(), false);
                    lockVolumeSwitch.setImageResource(R.drawable.ic_switch_off);
                    FlurryEvents.logAppLockVideoVolume("flurry.event_id.setting.volume_applock", false);
                }else{
                    WallpaperUtils.saveLiveVoiceState(getContext(), true);
                    lockVolumeSwitch.setImageResource(R.drawable.ic_switch_on);
                    FlurryEvents.logAppLockVideoVolume("flurry.event_id.setting.volume_applock", true);
                }
                break;
            case R.id.iv_unlock_animation:
            case R.id.ll_show_random_animations:
                // commit() writes synchronously, so the read in the next tap sees the value just
                // stored.
                if (prefs.getBoolean("unlock_animation", false)) {
                    prefs.edit().putBoolean("unlock_animation", false).commit();
                    unlockAnimationSwitch.setImageResource(R.drawable.ic_switch_off);
                    FlurryEvents.logMagicAnimationSwitch("flurry.event_id.setting.magic_anime", false);
                } else {
                    prefs.edit().putBoolean("unlock_animation", true).commit();
                    unlockAnimationSwitch.setImageResource(R.drawable.ic_switch_on);
                    FlurryEvents.logMagicAnimationSwitch("flurry.event_id.setting.magic_anime", true);
                }
                break;
            case R.id.iv_vibrate:
            case R.id.ll_vibrate_switch:
                // Vibration is read and written through LockerSettings rather than prefs, with the
                // activity as context.
                if(LockerSettings.isUnlockVibrationOn(getActivity())){
                    LockerSettings.setUnlockVibration(getActivity(), false);
                    vibrateSwitch.setImageResource(R.drawable.ic_switch_off);
                    FlurryEvents.logVibrationSwitch("flurry.event_id.setting.vibration", false);
                } else {
                    LockerSettings.setUnlockVibration(getActivity(), true);
                    vibrateSwitch.setImageResource(R.drawable.ic_switch_on);
                    FlurryEvents.logVibrationSwitch("flurry.event_id.setting.vibration", true);
                }
                break;
            case R.id.iv_hide_path:
            case R.id.ll_hide_path:
                // Because the default is true, the first tap on a fresh install stores false and
                // shows the off icon.
                if (prefs.getBoolean("show_pattern", true)) {
                    prefs.edit().putBoolean("show_pattern", false).commit();
                    hidePathSwitch.setImageResource(R.drawable.ic_switch_off);
                    FlurryEvents.logVisibleLine("flurry.event_id.setting.line_visible", false);
                } else {
                    prefs.edit().putBoolean("show_pattern", true).commit();
                    hidePathSwitch.setImageResource(R.drawable.ic_switch_on);
                    FlurryEvents.logVisibleLine("flurry.event_id.setting.line_visible", true);
                }
                break;
            case R.id.ll_about_and_term_policy:
                // Opens only while getActivity() is present and not finishing. SINGLE_TOP stops repeat taps
                // from stacking the same screen on itself.
                if(getActivity() != null && !getActivity().isFinishing()){
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            // A strategy pick updates the boxes, stores the choice, sends a FirstEnterEvent
            // through EventBus post, and logs true for screen-off or false for the five-minute
            // option.
            case R.id.lock_mode_ll_lock_screen_off:
                updateStrategyBoxes(0);
                saveLockStrategy(0);
                // The event is posted after saveLockStrategy() has committed, so the stored
                // strategy is already written when it goes out.
                EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                FlurryEvents.logDrawStrategySelection("flurry.event_id.strategy.selection", true);
                break;
            case R.id.lock_mode_ll_lock_after_5_mins:
                updateStrategyBoxes(1);
                saveLockStrategy(1);
                EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                FlurryEvents.logDrawStrategySelection("flurry.event_id.strategy.selection", false);
                break;
            case R.id.security_setting_ll_unlock_password:
                // Same guard and SINGLE_TOP flag as the about row, here for the unlock-password
                // screen.
                if(getActivity() != null && !getActivity().isFinishing()){
                    Intent intent = new Intent(getActivity(), AppLockSelectModeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.security_setting_ll_unlock_e_mail:
                // Same guard and flag again, opening the unlock e-mail screen.
                if(getActivity() != null && !getActivity().isFinishing()){
                    Intent intent = new Intent(getActivity(), AppLockerEmailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Rereads the stored lock-sound state rather than trusting the event. It is skipped when the
     * switch view, getActivity() or getContext() is unavailable.
     */
    public void onEventMainThread(SoundStateChangedEvent event){
        if(lockVolumeSwitch != null && getActivity() != null && !getActivity().isFinishing() && getContext() != null){
            // The state is reread through WallpaperUtils, the same source onClick() toggles, so
            // the icon matches the stored lock-sound value.
            boolean lockVoiceOn = WallpaperUtils.isLiveVoiceEnabled(getContext());
            if(lockVoiceOn){
                lockVolumeSwitch.setImageResource(R.drawable.ic_switch_on);
            }else{
                lockVolumeSwitch.setImageResource(R.drawable.ic_switch_off);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every onResume(), so the boxes follow the stored value. With nothing stored it falls
        // back to 0, the screen-off option.
        final int strategy = prefs.getInt("locker_setting_locker_strategy", 0);
        updateStrategyBoxes(strategy);
    }
}
