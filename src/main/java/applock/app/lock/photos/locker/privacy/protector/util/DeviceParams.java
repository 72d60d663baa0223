/*
 * Builds flat key/value maps that describe the device and the app install, for attaching to
 * outgoing requests and statistics. getRequestParams and getStatParams share helpers for the
 * secure device ID, the default time zone, the OS release, the package version code and a
 * vendor-plus-model string. Both also take the channel from PermissionHelper.getChannel. Nothing
 * is cached, so each call reads system settings and package info again.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceParams {
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static Map<String, String> getRequestParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", getAndroidId(context));
        params.put("timezone", getTimeZoneId());
        params.put("pkg_name", context.getPackageName());
        params.put("cid", "73");
        params.put("os_ver", getOsVersion());
        // The version code is stored as text, so a failed package lookup shows up as the decimal
        // text of Integer.MAX_VALUE.
        params.put("ver", String.valueOf(getVersionCode(context)));
        params.put("model_code", getDeviceModel());
        params.put("ch", PermissionHelper.getChannel(context));
        // sub_ch becomes an empty string when the local state prefs have no value for it.
        params.put("sub_ch", SharedPrefsHelper.getLocalStatePrefs(context).getString("sub_ch", ""));
        params.put("language", Locale.getDefault().getLanguage());
        return params;
    }

    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        String vendor = android.os.Build.MANUFACTURER;

        // An empty manufacturer falls back to the brand, then to UNKNOWN; only empty strings
        // trigger these fallbacks, not null.
        if (vendor != null && vendor.isEmpty()) {
            vendor = android.os.Build.BRAND;
            if (vendor != null && vendor.isEmpty()) {
                vendor = "UNKNOWN";
            }
        }
        // Strips a leading vendor name, ignoring case, so it is not repeated, and drops a
        // following space, underscore or dash too. Example: vendor abc and model ABC-X1 give abc
        // X1; model abcX1 also gives abc X1.
        if (model.toLowerCase().startsWith(vendor.toLowerCase() + " ") || model.toLowerCase().startsWith(vendor.toLowerCase() + "_") || model.toLowerCase().startsWith(vendor.toLowerCase() + "-")) {
            model = model.substring(vendor.length() + 1);
        } else if (model.toLowerCase().startsWith(vendor.toLowerCase())) {
            model = model.substring(vendor.length());
        }
        return vendor + " " + model;
    }

    // Values are mixed (strings and ints) despite the declared map type
    public static Map<String, String> getStatParams(Context context) {
        Map params = new HashMap();
        params.put("ch", PermissionHelper.getChannel(context));
        params.put("pkg_name", context.getPackageName());
        params.put("ver", getVersionCode(context));
        params.put("os_ver", getOsVersion());
        params.put("api_level", Build.VERSION.SDK_INT);
        params.put("android_id", DeviceParams.getAndroidId(context));
        params.put("language", Locale.getDefault().getLanguage());
        params.put("timezone", getTimeZoneId());
        params.put("cid", "73");
        return params;
    }

    private static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static int getVersionCode(Context context) {
        // Integer.MAX_VALUE is returned when the package lookup throws, so callers get a sentinel
        // instead of an exception.
        int versionCode = Integer.MAX_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
