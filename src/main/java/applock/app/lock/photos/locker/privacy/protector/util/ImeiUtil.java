package applock.app.lock.photos.locker.privacy.protector.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the device id for the install report: Base64 of its UTF-8 bytes, without line breaks.
 * A null or empty id gives "".
 */
public class ImeiUtil {

	public static String encode(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return "";
		}
		return Base64.encodeToString(imei.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
