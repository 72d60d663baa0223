/*
 * Reads and writes lock settings in the local setting preferences. Changing the button style also
 * notifies EventBus subscribers.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;

import de.greenrobot.event.EventBus;

import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;

public class LockerSettings{
	
	public static void setUnlockVibration(Context context,boolean value){
		SharedPrefsHelper.getLocalSettingPrefs(context).edit().putBoolean("main_setting_unlock_vibration", value).commit();
	}
	
	/**
	 * Reads as off when the setting has never been stored.
	 */
	public static boolean isUnlockVibrationOn(Context context){
		return SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("main_setting_unlock_vibration", false);
	}
	
	/**
	 * Reads as 0 when the setting has never been stored. No setter for it exists in this class.
	 */
	public static int getLockerMode(Context context){
		return SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_locker_mode", 0);
	}

	public static void setButtonStyleType(Context context, String value) {
		SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("btn_style_type",
				value).commit();
		// Posted after commit, which writes synchronously, so subscribers that read btn_style_type
		// see the new value.
		EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
	}

	/**
	 * Falls back to the pattern-normal style key when no style is stored.
	 */
	public static String getButtonStyleType(Context context){
		return SharedPrefsHelper.getLocalSettingPrefs(context).getString("btn_style_type",
				"lionmobi.ezlocker.unlock_type_pattern_normal");
	}
}
