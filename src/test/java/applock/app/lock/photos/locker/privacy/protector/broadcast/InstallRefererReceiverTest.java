/*
 * Sends the install referrer broadcast with a URL-encoded referrer and checks what the receiver
 * writes to the state preferences. It checks the decoded referrer, the channel and sub channel,
 * the source and the posted flag. Each send idles the main looper and then waits on threads
 * started since the snapshot, so that background writes are visible to the asserts. Later
 * referrers check the channel chosen for a campaign id, for a Play source and for anything else.
 */
package applock.app.lock.photos.locker.privacy.protector.broadcast;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import applock.app.lock.photos.locker.privacy.protector.Workers;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallRefererReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(app);

    private void referrer(String value) throws InterruptedException {
        // A snapshot taken before sending, so that joinNew waits only on threads this broadcast
        // started.
        Set<Thread> before = Workers.snapshot();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value));
        shadowOf(Looper.getMainLooper()).idle();
        Workers.joinNew(before);
    }

    @Test
    public void referrerStoresTheChannelAndPostsItOnce() throws Exception {
        state.edit().putInt("lanuch_times", 1).commit();
        // Percent-encoded: %3D is '=', %26 is '&' and %20 a space. The space in the sub channel is
        // stored as an underscore.
        referrer("channel%3Dfb_ads%26sub_ch%3Dspring%20sale");
        assertEquals("fb_ads", state.getString("channel", null));
        assertEquals("spring_sale", state.getString("sub_ch", null));
        assertEquals("channel=fb_ads&sub_ch=spring sale", state.getString("referrer", null));
        assertEquals("fb_ads", state.getString("from", null));
        // the channel post (to an absent server) was tried; failed or not, it is not tried again
        assertTrue(state.getBoolean("is_posted_channel", false));
        // PermissionHelper reads back the channel the receiver stored.
        assertEquals("fb_ads", PermissionHelper.getChannel(app));

        referrer("campaignid%3D42%26network%3Dg");
        assertEquals("lion_adw", state.getString("channel", null));
        // The campaign id becomes the sub channel, and a fixed channel replaces the earlier one.
        assertEquals("42", state.getString("sub_ch", null));
        referrer("utm_source%3Dgoogle-play%26utm_medium%3Dorganic");
        assertEquals("gp_new", state.getString("channel", null));
        referrer("x%3Dy");
        assertEquals("other_ads", state.getString("channel", null));
        // An unknown key gives the fallback channel and an empty sub channel, which overwrite the
        // earlier values.
        assertEquals("", state.getString("sub_ch", null));
    }
}
