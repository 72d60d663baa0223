/*
 * Opens the app's three private preference files by fixed name: settings, runtime state and guide
 * settings. Callers such as LockerSettings and BaseDataReporter go through here, so reads and
 * writes of one file use the same name.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsHelper {
	/**
	 * Key name strings exposed for callers; this class does not use them itself.
	 */
	public static String userLaunchTimesKey = "user_launch_times";
	public static String changeLayoutClickedKey = "user_has_clicked_change_layout";

	public static synchronized SharedPreferences getLocalSettingPrefs(Context context){
		return context.getSharedPreferences("local_setting_shared", Context.MODE_PRIVATE);
	}
  
  	public static synchronized SharedPreferences getLocalStatePrefs(Context context){
  		return context.getSharedPreferences("local_state_shared", Context.MODE_PRIVATE);
  	}
  	
	public static synchronized SharedPreferences getGuideSettingPrefs(Context context) {
	  	return context.getSharedPreferences("guide_setting_shared", Context.MODE_PRIVATE);
	}
}
