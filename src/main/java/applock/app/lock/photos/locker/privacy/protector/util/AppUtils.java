/*
 * Static helpers that convert dp sizes to pixels, read an app's icon and label from the package
 * manager, and check whether a package is installed. They also decode the locked-app list, which
 * is stored as a JSON array string in the local state preferences, and paint a view background in
 * the theme's icon color. Each lookup swallows its failures and returns null, false or an empty
 * list, so callers must handle those values rather than exceptions.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.drawable.RoundedColorDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public final class AppUtils {
    /**
     * Keeps the +0.5 rounding offset even though the result stays a float, so 10dp at density 2.0
     * gives 20.5, not 20.
     */
    public static float dpToPxFloat(Context context, float dp) {
        return (dp * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Day of year in a fixed GMT+8 zone, not the device zone, so the value runs
     * 1..366 and rolls over at 16:00 UTC. GeneralUtils.getDayOfYear uses the same zone, so the two
     * agree.
     */
    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Adds 0.5 before the int cast to round to nearest for non-negative sizes: 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns null for a null or empty name, an unknown package, or any failure, because every
     * Throwable is swallowed. GET_UNINSTALLED_PACKAGES also finds packages that are
     * uninstalled but still keep data.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    drawable = applicationInfo.loadIcon(packageManager);
                }
            } catch (Exception e) {
            } catch (Throwable th) {
            }
        }
        return drawable;
    }

    /**
     * Reads the JSON array string stored under locker_setting_locked_apps in the local state
     * preferences. A missing value, an empty string or JSON that fails to parse yields an empty
     * list, and each call builds a new list.
     */
    public static ArrayList<String> getLockedApps(Context context) {
        ArrayList<String> lockedApps = new ArrayList<>();
        String json = SharedPrefsHelper.getLocalStatePrefs(context).getString("locker_setting_locked_apps", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    lockedApps.add(array.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return lockedApps;
    }

    /**
     * Same decoding as getLockedApps, but over preferences the caller supplies, so the result
     * depends on which preference file is passed in.
     */
    @Deprecated
    public static List<String> getLockedAppsFromPrefs(SharedPreferences sharedPreferences) {
        List<String> lockedApps = new ArrayList<>();
        String json = sharedPreferences.getString("locker_setting_locked_apps", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    lockedApps.add(array.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return lockedApps;
    }

    /**
     * Resolves the theme's icon_color attribute, falling back to battery_green_light when the
     * theme lacks it. It then applies that color to a RoundedColorDrawable built from xmlResId,
     * with the corner radius converted from dp to pixels.
     */
    public static void setRoundedBackground(View view, Context context, int xmlResId, float radiusDp) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_color});
        int color = attributes.getColor(0, context.getResources().getColor(R.color.battery_green_light));
        // Recycled as soon as the color is read; the TypedArray is a pooled object and must not be
        // used after this.
        attributes.recycle();
        RoundedColorDrawable drawable = RoundedColorDrawable.create(context, xmlResId);
        drawable.setColor(color);
        drawable.setRadius(dpToPxFloat(context, radiusDp));
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Returns null for an empty name, an unknown package or any Exception. Unlike getAppIcon it
     * catches Exception only, so an Error still propagates.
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
     * A null context gives false. getPackageInfo with flags 0 finds only installed packages, and a
     * NameNotFoundException is logged and turned into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }
}
