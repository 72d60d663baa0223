/*
 * Reports device and install details to a statistics server once per day for the hosting
 * AppLockerRemoteService. reportIfNeeded compares the day of year stored under used_day_base with
 * today's and, when they differ, sends on a background thread. sendStatistics builds a JSON
 * payload, posts it together with a hash signature, and records today only when the server answers
 * 200 with the body "0". A sending flag shared by both methods keeps overlapping sends from
 * starting, and the broadcast base_stat is sent after a successful report and whenever today's
 * report is already done.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.AdIdUtil;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceUtils;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class StatReporter {
    
    /**
     * The first getInstance call fixes the service; services passed in later calls are ignored.
     */
    private static StatReporter instance;
    
    private AppLockerRemoteService service;
    /**
     * Set by reportIfNeeded before it starts the thread and cleared at the end of sendStatistics,
     * so only one send runs at a time.
     */
    private boolean sending = false;
    
    private StatReporter(AppLockerRemoteService service) {
        this.service = service;
    }
    
    public static StatReporter getInstance(AppLockerRemoteService service) {
        if (null == instance) {
            instance = new StatReporter(service);
        }
        return instance;
    }
    
    private void sendStatistics() {
        JSONObject obj = new JSONObject();
        // Android ID lookup; the app variable below is not read again in this method.
        String androidId = Settings.Secure.getString(service.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AppLockApplication app = (AppLockApplication) service.getApplication();
        try {
            obj.put("aid", androidId);
            SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(service);
            String channel = PermissionHelper.getChannel(service);
            String from = prefs.getString("from", "");
            String subChannel = prefs.getString("sub_ch", "");
            obj.put("sub_ch", subChannel);
            
            String downloadUrlFromReferrer = prefs.getString("referrer", "");
            obj.put("ch", channel);
            try {
                // When limit ad tracking is on, gaid is sent empty and ad_tracking false; a lookup
                // failure gives the same two values.
                AdIdUtil.AdIdInfo adIdInfo = AdIdUtil.getAdIdInfo(service);
                boolean enabled = adIdInfo.isLimitAdTrackingEnabled();
                obj.put("gaid", enabled ? "" : adIdInfo.getId());
                obj.put("ad_tracking", !enabled);
            } catch (Exception e) {
                obj.put("gaid", "");
                obj.put("ad_tracking", false);
            }
            
            // On the first report the source falls back to the channel, or to "empty" when the
            // channel is blank, and is stored so later reports send the same value.
            if (TextUtils.isEmpty(from)) {
                from = TextUtils.isEmpty(channel) ? "empty" : channel;
                prefs.edit().putString("from", from).commit();
            }
            obj.put("from", from);
            // The referrer key is left out of the payload when no referrer was stored.
            if (!"".equals(downloadUrlFromReferrer)) {
                obj.put("referrer", downloadUrlFromReferrer);
            }
            
            // Runs the same lookup again and writes the same two keys, so the values from this
            // second attempt are the ones sent.
            try {
                AdIdUtil.AdIdInfo adIdInfo = AdIdUtil.getAdIdInfo(service);
                boolean enabled = adIdInfo.isLimitAdTrackingEnabled();
                obj.put("gaid", enabled ? "" : adIdInfo.getId());
                obj.put("ad_tracking", !enabled);
            } catch (Exception e) {
                obj.put("gaid", "");
                obj.put("ad_tracking", false);
            }
            
            obj.put("type", "aid_sig_base");
            obj.put("client", 73);
            // If the package cannot be found, the ver key is simply omitted.
            try {
                obj.put("ver", service.getPackageManager().getPackageInfo(
                        service.getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            obj.put("model", DeviceUtils.getDeviceModel());
            obj.put("osver", DeviceUtils.getAndroidVersion());
            HttpPost post = new HttpPost("https://stat.example/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", obj.toString()));
            // The signature is the hash of the salted JSON payload
            String sig = GeneralUtils.md5("SIG_SALT_PLACEHOLDER%s".replace("%s", obj.toString()));
            // The server receives two UTF-8 form fields, data holding the JSON text and sig
            // holding its hash.
            params.add(new BasicNameValuePair("sig", sig));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(post);
                int code = response.getStatusLine().getStatusCode();
                // Only status 200 with a body of exactly "0" counts as success; any other answer
                // leaves used_day_base unchanged, so the next reportIfNeeded call tries again.
                if (code == HttpStatus.SC_OK) {
                    String entity = EntityUtils.toString(response.getEntity());
                    if ("0".equals(entity)) {
                        // Storing today's day of year makes reportIfNeeded skip sending for the
                        // rest of the day.
                        prefs.edit().putInt("used_day_base", AppUtils.getDayOfYear()).commit();
                        service.sendBroadcast(new Intent("applock.app.lock.photos.locker.privacy.protector.base_stat"));
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sending = false;
    }

    // Sends the statistics at most once per day; the very first send is delayed.
    public void reportIfNeeded() {
        SharedPreferences prefs = SharedPrefsHelper
                .getLocalStatePrefs(service);
        // 0 is the default for a missing key, which marks a device that has never reported
        // successfully.
        int dayOfYearStatSends = prefs.getInt("used_day_base", 0);
        int dayOfYear = AppUtils.getDayOfYear();
        // Example: stored 45 and today 46 sends a report, while stored 45 and today 45 only
        // broadcasts; since only the day number is stored, the same number a year later counts as
        // already sent.
        if (dayOfYear != dayOfYearStatSends) {
            // A send already in flight makes this call do nothing until sending is cleared.
            if (!sending) {
                sending = true;
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (SharedPrefsHelper.getLocalStatePrefs(service)
                                .getInt("used_day_base", 0) == 0) {
                            // A device that has never reported waits 15 seconds before its first
                            // send.
                            SystemClock.sleep(15000);
                        }
                        sendStatistics();
                    }
                }).start();
            }
        } else {
            // Tells listeners that today's report is already done, using the same action a
            // successful send broadcasts.
            service.sendBroadcast(new Intent("applock.app.lock.photos.locker.privacy.protector.base_stat"));
        }
    }

}
