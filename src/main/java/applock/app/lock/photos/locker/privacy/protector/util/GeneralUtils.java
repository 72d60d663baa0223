/*
 * Static helpers for the current day of year in GMT+8, the screen width in pixels, dp-to-pixel
 * rounding, an app label lookup, an MD5 hex digest of a string and a Play Store details URI for a
 * package. Each call is independent and keeps no state.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

public class GeneralUtils {
    /**
     * Uses GMT+8 rather than the device zone, so at 17:00 UTC on 31 December of a common year this
     * returns 1, not 365.
     */
    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads the default display's metrics into a fresh DisplayMetrics and returns its current
     * width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Rounds to nearest: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which is cast to 14.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns null for an empty name, an unknown package or any Exception; an Error still
     * propagates.
     */
    public static String getAppLabel(Context context, String packageName) {
        String label = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    label = applicationInfo.loadLabel(packageManager).toString();
                }
            } catch (Exception e) {
            }
        }
        return label;
    }

    /**
     * Hashes text.getBytes() in the platform default charset, so non-ASCII input can hash
     * differently across charsets. Output is 32 lowercase hex chars. A null text throws.
     */
    public static String md5(String text) {
        String hash;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            int length = digest.length;
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            while (i < length) {
                String hex = Integer.toHexString(digest[i] & 255);
                // Pads single-digit values so each byte takes two characters: 0x0a gives "a",
                // which is padded to "0a", and append(0) adds the digit character zero.
                if (hex.length() == 1) {
                    buffer.append(0);
                }
                buffer.append(hex);
                i++;
            }
            hash = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    /**
     * Returns null for a null or empty name; otherwise the name is appended as given, without URL
     * encoding, before parsing.
     */
    public static Uri getPlayStoreUri(String packageName) {
        Uri uri = null;
        if (!TextUtils.isEmpty(packageName)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("https://play.google.com/store/apps/details?id=");
            stringBuilder.append(packageName);
            uri = Uri.parse(stringBuilder.toString());
        }
        return uri;
    }
}
