/*
 * Sends a once-a-day report of device and install details to a remote collector on a background
 * thread, and offers a helper that colors the status bar. postBaseDataIfNeeded checks two values
 * in the local state preferences before starting a worker thread that runs postBaseData. One is a
 * day-of-year stamp, written only when the server answers "0". The other is a busy flag, set
 * before the thread starts and cleared when postBaseData ends, so a failed post leaves the stamp
 * unchanged and a later check tries again.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import applock.app.lock.photos.locker.privacy.protector.util.AdIdUtil;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceUtils;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseDataActivity extends AppCompatActivity {
    /**
     * Builds the JSON payload and posts it as two form fields: data, holding the JSON text, and
     * sig, the result of GeneralUtils.md5 over a fixed prefix joined with that same text. It runs
     * only on the worker thread, so its network I/O stays off the UI thread.
     */
    private void postBaseData() {
        JSONObject json = new JSONObject();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final SharedPreferences statePrefs = SharedPrefsHelper.getLocalStatePrefs(this);

        try {
            json.put("aid", androidId);
            String channel = PermissionHelper.getChannel(this);
            String from = statePrefs.getString("from", "");
            json.put("sub_ch", statePrefs.getString("sub_ch", ""));
            String referrer = statePrefs.getString("referrer", "");
            json.put("ch", channel);
            // The first run fixes from for good: an empty stored value becomes the channel, or
            // "empty" when the channel is also empty. It is committed, so later reports send the
            // same value even if the channel changes.
            if (TextUtils.isEmpty(from)) {
                if (TextUtils.isEmpty(channel)) {
                    from = "empty";
                } else {
                    from = channel;
                }
                statePrefs.edit().putString("from", from).commit();
            }
            json.put("from", from);
            if (!"".equals(referrer))
                json.put("referrer", referrer);

            json.put("type", "aid_sig_base");
            json.put("client", 73);
            // A missing package drops only ver; the rest of the payload is still sent.
            try {
                json.put("ver", getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // When ad tracking is limited, gaid goes out empty and ad_tracking false; any failure
            // to read the ad id gives the same two values.
            try {
                AdIdUtil.AdIdInfo info = AdIdUtil.getAdIdInfo(getBaseContext());
                boolean isOptOut = info.isLimitAdTrackingEnabled(); // Is user opt-out from personalized ads?
                json.put("gaid", isOptOut ? "" : info.getId());
                json.put("ad_tracking", !isOptOut);
            } catch (Exception e) {
                json.put("gaid", "");
                json.put("ad_tracking", false);
            }
            json.put("model", DeviceUtils.getDeviceModel());
            json.put("osver", DeviceUtils.getAndroidVersion());

            HttpPost post = new HttpPost("https://collector.example/api.php");
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("data", json.toString()));
            // The JSON text is spliced in at the %s marker, so the signature covers exactly the
            // string sent as data.
            String saltedData = "YOUR_SIG_SALT%s".replace("%s", json.toString());
            String sig = GeneralUtils.md5(saltedData);
            params.add(new BasicNameValuePair("sig", sig));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse response = httpClient.execute(post);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String content = EntityUtils
                            .toString(response.getEntity());
                    // Only an HTTP 200 whose body is exactly "0" stamps today; any other status or
                    // body leaves the old stamp, so the next check posts again.
                    if (content.equals("0")) {
                        statePrefs.edit().putInt("used_day_base_no15", GeneralUtils.getDayOfYear()).commit();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the client's connections whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the outer catch, so an exception anywhere above still clears the busy
        // flag.
        statePrefs.edit().putBoolean("isPostingBaseData_no15", false).commit();
    }

    /**
     * Swaps the translucent status bar for a solid one of the given color. It makes the first
     * child of the content view fit system windows so it is laid out clear of the bar. If no
     * layout is set yet, that child is null and only the color changes.
     */
    public void setStatusBarColor(int color) {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
        View contentRoot = contentView.getChildAt(0);
        if (contentRoot != null) {
            ViewCompat.setFitsSystemWindows(contentRoot, true);
        }
    }

    // Posts the base data at most once per day, unless a post is already running
    public void postBaseDataIfNeeded() {
        final SharedPreferences statePrefs = SharedPrefsHelper.getLocalStatePrefs(this);
        // Example: with a stamp of 40, today 41 and no busy flag, a post starts; a stamp of 41 or
        // a set flag skips it. Only the day of year is compared, not the year.
        if (statePrefs.getInt("used_day_base_no15", 0) != GeneralUtils
                .getDayOfYear()
                && !statePrefs.getBoolean("isPostingBaseData_no15",
                false)) {
            // Committed synchronously before the thread starts, so a call arriving in the meantime
            // sees the flag and does not start a second post.
            statePrefs.edit().putBoolean("isPostingBaseData_no15", true)
                    .commit();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    BaseDataActivity.this.postBaseData();
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass runs the check on each creation, recreation included; the stamp and flag
        // keep this to one post a day.
        postBaseDataIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
