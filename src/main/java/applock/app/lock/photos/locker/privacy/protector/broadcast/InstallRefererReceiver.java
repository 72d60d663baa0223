/*
 * Turns the store install-referrer broadcast into a stored channel and sub-channel, then reports
 * them to an analytics endpoint. onReceive decodes and splits the referrer query and picks a
 * channel from the keys present. It writes channel, referrer, sub_ch and from to the local-state
 * preferences and forwards the intent to the conversion-tracking receiver. postChannelIfNeeded
 * then starts a thread running postChannelInfo, which reads those same preferences, builds a
 * signed JSON payload of device and channel fields and posts it. The is_posted_channel flag is
 * then set whatever the outcome, so later calls skip the post.
 */
package applock.app.lock.photos.locker.privacy.protector.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.util.AdIdUtil;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceUtils;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.ImeiUtil;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import com.google.ads.conversiontracking.InstallReceiver;
import com.stats.sync.client.SyncClient;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class InstallRefererReceiver extends BroadcastReceiver {

    /**
     * Splits on & and then on =, keeping only pairs with exactly one =. For "channel=a&sub_ch=b&x"
     * the result is {channel=a, sub_ch=b}. A value containing = is dropped, and a repeated key
     * keeps its last value.
     */
    private Map<String, String> parseParams(String queryString) {
        Map<String, String> params = new HashMap<String, String>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            String[] split = pair.split("=");
            if(split.length==2){
                params.put(split[0], split[1]);
            }
        }
        return params;
    }

    /**
     * post第一次启动时的渠道信息
     *
     * @param context
     */
    private void postChannelInfo(final Context context) {
        // Makes a blocking HTTP call, so postChannelIfNeeded runs it on its own thread. All
        // failures are caught here and printed.
        JSONObject obj = new JSONObject();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
        String channel=null;
        try {
            obj.put("aid", androidId);
            channel = PermissionHelper.getChannel(context);
            String lastFrom = prefs.getString("from", "");
            obj.put("sub_ch", prefs.getString("sub_ch",""));
            String referrer = prefs.getString("referrer", "");
            obj.put("ch", channel);

            // With no ad id info, adTracking stays true, so gaid is sent empty and ad_tracking as
            // false. When tracking is not limited, the ad id is sent and ad_tracking is true. The
            // later block repeats this with the application context and overwrites both keys.
            try {
                AdIdUtil.AdIdInfo adIdInfo = AdIdUtil.getAdIdInfo(context);
                boolean adTracking = true;
                if(null != adIdInfo) {
                    adTracking = adIdInfo.isLimitAdTrackingEnabled();
                }
                obj.put("gaid", !adTracking ? adIdInfo.getId() : "");
                obj.put("ad_tracking", !adTracking);
            } catch (Exception e) {
                obj.put("gaid", "");
                obj.put("ad_tracking", false);
            }

            // from is fixed on the first post. If onReceive stored none, the current channel is
            // saved, or "empty" when the channel is blank, so later posts send the same value.
            if(TextUtils.isEmpty(lastFrom)) {
                lastFrom = TextUtils.isEmpty(channel) ? "empty" : channel;
                prefs.edit().putString("from", lastFrom).commit();
            }
            obj.put("from", lastFrom);
            // The referrer key is added only when a non-empty referrer was stored.
            if (!"".equals(referrer)) {
                obj.put("referrer", referrer);
            }
            obj.put("type", "aid_sig_ch");
            obj.put("client", 73);
            try {
                // A failed package lookup only leaves out the ver key; the post still goes ahead.
                obj.put("ver",context.getPackageManager().getPackageInfo(
                                context.getApplicationContext().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                AdIdUtil.AdIdInfo adIdInfo =  AdIdUtil.getAdIdInfo(context.getApplicationContext());
                boolean adTracking = true;
                if(null != adIdInfo) {
                    adTracking = adIdInfo.isLimitAdTrackingEnabled();
                }
                obj.put("gaid", !adTracking ? adIdInfo.getId() : "");
                obj.put("ad_tracking", !adTracking);
            } catch (Exception e) {
                obj.put("gaid", "");
                obj.put("ad_tracking", false);
            }
            obj.put("model", DeviceUtils.getDeviceModel());
            obj.put("imei", ImeiUtil.encode(DeviceUtils.getDeviceId2(context)));
            obj.put("osver", DeviceUtils.getAndroidVersion());

            HttpPost request = new HttpPost("https://analysis.example/api.php");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("data", obj.toString()));
            // The signature is the MD5 of a fixed prefix joined to the same JSON text sent as
            // data. obj must not change between building data and computing sig, or the two would
            // no longer match.
            String sig = "<SIG_SALT>%s".replace("%s", obj.toString());
            sig = GeneralUtils.md5(sig);
            params.add(new BasicNameValuePair("sig", sig));
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                request.setEntity(new UrlEncodedFormEntity(params,
                        "UTF-8"));
                HttpResponse response = client.execute(request);
                // Success needs HTTP 200 and a body of exactly "0"; only then is the day of year
                // stored under used_day_base_no15. Any other response leaves preferences
                // unchanged.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        && EntityUtils.toString(response.getEntity()).equals("0")) {
                    prefs.edit().putInt("used_day_base_no15", GeneralUtils.getDayOfYear()).commit();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down whether the request completes or throws.
                client.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在符合条件的情况下，且之前没有post过的时候，post一次渠道信息
     *
     * @param context
     */
    public void postChannelIfNeeded(final Context context) {
        // Posts only when is_posted_channel is false and lanuch_times is above zero. When
        // lanuch_times is 0 nothing is posted or recorded, so a later call can still post.
        final SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
        boolean postedChannel = prefs.getBoolean("is_posted_channel", false);

        final boolean hasLaunched = prefs.getInt("lanuch_times", 0) > 0;
        if (postedChannel || !hasLaunched) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // postChannelInfo catches its own exceptions, so the flag below is written after a
                // failed or rejected post too.
                postChannelInfo(context);
                // 无论成功与否，都先保存起来
                prefs.edit().putBoolean("is_posted_channel", true).commit();
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the install-referrer action carrying a referrer extra is handled; a null action
            // throws inside the try and is caught below.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")
                    && intent.hasExtra("referrer")) {
                String referrer = URLDecoder.decode(intent.getStringExtra("referrer"),"UTF-8");

                // 没有识别出渠道时按 other_ads 处理
                String channel = "other_ads";
                String subChannel = null;

                Map<String, String> parseParams = parseParams(referrer);
                // An explicit channel key takes priority, with sub_ch as the sub-channel or an
                // empty string when it is absent.
                if (parseParams.containsKey("channel")) {
                    // we have a channel for this apk,so just use it
                    channel = parseParams.get("channel");
                    if (parseParams.containsKey("sub_ch")) {
                        subChannel = parseParams.get("sub_ch");
                    } else {
                        subChannel = "";
                    }
                } else if (parseParams.containsKey("campaignid")
                        || parseParams.containsKey("loc_physical_ms")
                        || parseParams.containsKey("network")
                        || parseParams.containsKey("conv")
                        || parseParams.containsKey("pcampaignid")) {
                    // Any of the campaign-style keys selects this fixed ad channel. The
                    // sub-channel is campaignid, then pcampaignid, and "unknown" when neither is
                    // present.
                    channel = "lion_adw";
                    if (parseParams.containsKey("campaignid")) {
                        subChannel = parseParams.get("campaignid");
                    } else if (parseParams.containsKey("pcampaignid")) {
                        subChannel = parseParams.get("pcampaignid");
                    } else {
                        subChannel = "unknown";
                    }
                } else if (parseParams.containsKey("utm_source")
                        && parseParams.containsKey("utm_medium")) {
                    // For utm_source=google-play with utm_medium=organic (case-insensitive), the
                    // channel is gp_new with an empty sub-channel. Any other source and medium
                    // pair sets the other fixed channel, with utm_medium as the sub-channel.
                    if (parseParams.get("utm_source").equalsIgnoreCase("google-play")
                            && parseParams.get("utm_medium").equalsIgnoreCase("organic")) {
                        channel = "gp_new";
                        subChannel = "";
                    } else {
                        channel = "facebook";
                        subChannel = parseParams.get("utm_medium");
                    }
                } else {
                    // 一定不能为null
                    subChannel = "";
                }

                // Each branch assigns a non-null subChannel before this line; spaces become
                // underscores, so "spring sale" is stored as "spring_sale".
                subChannel = subChannel.replaceAll(" ", "_");

                SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("channel", channel);
                editor.putString("referrer", referrer);
                editor.putString("sub_ch", subChannel);
                // from is overwritten with the referrer channel here, so postChannelInfo sends
                // this value instead of deriving one itself.
                editor.putString("from", channel);
                editor.commit();
                // 把广播继续交给下一个接收器
                new InstallReceiver().onReceive(context, intent);

                // Runs after commit has written the preferences, so the posting thread reads the
                // channel, referrer and sub-channel just stored.
                postChannelIfNeeded(context);

                // The sync client gets its channel from PermissionHelper and its sub-channel from
                // the value committed above.
                SyncClient.getInstance(context.getApplicationContext()).setChannel(PermissionHelper.getChannel(context));
                SyncClient.getInstance(context.getApplicationContext()).setSubChannel(SharedPrefsHelper.getLocalStatePrefs(context).getString("sub_ch",""));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
