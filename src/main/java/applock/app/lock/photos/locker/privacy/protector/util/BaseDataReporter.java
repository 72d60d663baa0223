/*
 * Sends one device report per day to a stats endpoint. reportBaseDataOnce checks a stored day
 * stamp and an in-progress flag in the local state preferences, then runs postBaseData on a new
 * thread. postBaseData builds a JSON payload, signs it with an MD5 digest and posts it as a form.
 * It writes the day stamp only on an accepted reply and clears the flag at the end.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseDataReporter {
	public static final void reportBaseDataOnce(final Context context) {
		SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
        // A missing stamp reads as 0. A post starts only when the stamp differs from today's
        // GeneralUtils.getDayOfYear() value and no post is running.
        if(prefs.getInt("used_day_base_no15", 0) != GeneralUtils.getDayOfYear()) {
            if(!prefs.getBoolean("isPostingBaseData_no15", false)) {
              // commit writes synchronously, so the flag is stored before the thread starts. A
              // second call that arrives while the post runs sees true and returns.
              prefs.edit().putBoolean("isPostingBaseData_no15", true).commit();
              new Thread(new Runnable() {
                  public void run() {
                      BaseDataReporter.postBaseData(context);
                  }
              }).start();
            }
        }
    }

	private static void postBaseData(Context context) {
		JSONObject json = new JSONObject();
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        SharedPreferences preferences = SharedPrefsHelper.getLocalStatePrefs(context);
        try {
            json.put("aid", androidId);
            String ch = PermissionHelper.getChannel(context);
            String from = preferences.getString("from", "");
            json.put("sub_ch", preferences.getString("sub_ch", ""));
            String referrer = preferences.getString("referrer", "");
            json.put("ch", ch);
            // A missing from falls back to the channel, or to the literal empty when there is no
            // channel. The choice is stored so later reports send the same value.
            if(TextUtils.isEmpty(from)) {
                if(TextUtils.isEmpty(ch)) {
                    from = "empty";
                } else {
                    from = ch;
                }

                preferences.edit().putString("from", from).commit();
            }

            json.put("from", from);
            // The referrer key is left out of the payload when the stored value is empty.
            if(!"".equals(referrer)) {
                json.put("referrer", referrer);
            }

            json.put("type", "aid_sig_base");
            json.put("client", 73);

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("ver", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            	e.printStackTrace();
            }

            try {
            	// When limit-ad-tracking is on, gaid is sent empty and ad_tracking false. Any
            	// failure in getting the ad id sends that same pair from the catch below.
            	AdIdUtil.AdIdInfo adIdInfo = AdIdUtil.getAdIdInfo(context);
                boolean isAdTrackingLimited = adIdInfo.isLimitAdTrackingEnabled();
                json.put("gaid", !isAdTrackingLimited ? adIdInfo.getId() : "");
                json.put("ad_tracking", !isAdTrackingLimited);
            } catch(Exception e) {
                json.put("gaid", "");
                json.put("ad_tracking", false);
            }

            json.put("model", DeviceUtils.getDeviceModel());
            json.put("osver", DeviceUtils.getAndroidVersion());
            HttpPost post = new HttpPost("https://stats.example/api.php");
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("data", json.toString()));
            // The signature is an MD5 over a constant prefix followed by the exact JSON text sent
            // as data. json must not change between these lines, or sig would no longer cover the
            // data that is sent.
            String sig = GeneralUtils.md5("<SIG_SALT>%s".replace("%s", json.toString()));
            params.add(new BasicNameValuePair("sig", sig));

            DefaultHttpClient client = new DefaultHttpClient();
            try {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = client.execute(post);
                if(response.getStatusLine().getStatusCode() == 200) {
                    String msg = EntityUtils.toString(response.getEntity());
                    // Only a 200 reply whose body is exactly 0 records today's stamp. Other
                    // replies and I/O errors leave the stamp unchanged, so the next call that day
                    // tries again.
                    if(msg.equals("0")) {
                        preferences.edit().putInt("used_day_base_no15", GeneralUtils.getDayOfYear()).commit();
                    }
                }
            } catch (ClientProtocolException e) {
                	e.printStackTrace();
            	} catch (IOException e) {
            		e.printStackTrace();
            	} finally {
            		// Runs in finally so the client's connections are released whether the request
            		// succeeds or throws.
            		client.getConnectionManager().shutdown();
            	}
        } catch(Exception e) {
        	e.printStackTrace();
        }

        // Sits outside the try blocks, so the flag is cleared after a success and after any caught
        // failure, which lets a later call retry.
        preferences.edit().putBoolean("isPostingBaseData_no15", false).commit();
	}
}
