package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/**
 * Reads the advertising id and the limit-ad-tracking choice through AdvertisingIdClient. The call
 * blocks, so callers run it off the main thread; it throws when the id service is unavailable.
 */
public class AdIdUtil {

	public static AdIdInfo getAdIdInfo(Context context) throws IOException {
		return new AdIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
	}

	public static final class AdIdInfo {
		private final AdvertisingIdClient.Info info;

		AdIdInfo(AdvertisingIdClient.Info info) {
			this.info = info;
		}

		public String getId() {
			return info.getId();
		}

		public boolean isLimitAdTrackingEnabled() {
			return info.isLimitAdTrackingEnabled();
		}
	}
}
