/*
 * Supplies the ordered list of ad network names for an ad app id. It takes the list from
 * AdPriorityConfig and falls back to a one-entry default when that list is null or empty. A single
 * instance is created lazily and reused.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;

import com.ads.config.remote.AdPriorityConfig;

import java.util.ArrayList;
import java.util.List;

public class AdConfigManager {
	private static AdConfigManager singleInstance;

	private AdConfigManager(Context context, AppLockApplication application) {

	}

	/**
	 * Later calls return the first instance and ignore their arguments, because the constructor
	 * keeps neither.
	 */
	public static AdConfigManager getInstance(Context context, AppLockApplication application) {
		if (singleInstance != null) {
			return singleInstance;
		}
		singleInstance = new AdConfigManager(context, application);
		return singleInstance;
	}

	/**
	 * The fallback list holds only admob.
	 */
	private List<String> getDefaultAdNetworks(Context context) {
		List<String> list = new ArrayList<String>();
		list.add("admob");
		return list;
	}

	public List<String> getAdNetworks(Context ctx, String adAppId) {
		List<String> ad = AdPriorityConfig.getInstance(ctx).getAdPriority(adAppId);
		if(ad == null || ad.size() == 0) {
			return getDefaultAdNetworks(ctx);
		}
		return ad;
	}
}
