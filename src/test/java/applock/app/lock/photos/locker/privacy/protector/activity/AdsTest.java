/*
 * Checks two ad screens under Robolectric. The save-result screen must close on back without
 * starting another screen, and the full-screen ad screen must close itself, either on a 200 ms
 * timer or when a CloseAdEvent is posted on the default EventBus.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.os.Looper;

import applock.app.lock.photos.locker.privacy.protector.event.CloseAdEvent;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void noFillLeavesTheScreensGoingOn() {
        // the save result screen asks for its native ad, gets no fill, and back leaves it without an ad screen
        SaveModeResultActivity result = Robolectric.buildActivity(SaveModeResultActivity.class).setup().windowFocusChanged(true).get();
        // Advancing the looper by 3 s lets delayed work posted during setup and focus run before
        // back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // Null means back started nothing through the application, so no ad screen follows.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the full-screen ad screen with nothing loaded closes itself after 200 ms
        AdmobInterstitialNativeAdActivity adScreen = Robolectric.buildActivity(AdmobInterstitialNativeAdActivity.class).setup().get();
        // The ad screen has set this flag by the end of setup.
        assertTrue(SharedPrefsHelper.getLocalStatePrefs(app).getBoolean("native_interstitial_is_show", false));
        // Checked before the clock moves, to prove the screen stays open until the timer runs.
        assertFalse(adScreen.isFinishing());
        // Exactly 200 ms of looper time is what takes the screen from open to finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(adScreen.isFinishing());
    }

    @Test
    public void closeAdEventOnTheBusClosesTheAdScreen() {
        AdmobInterstitialNativeAdActivity adScreen = Robolectric.buildActivity(AdmobInterstitialNativeAdActivity.class).setup().get();
        // Nothing idles the looper afterwards, so the screen must begin finishing during post
        // itself.
        EventBus.getDefault().post(new CloseAdEvent());
        assertTrue(adScreen.isFinishing());
    }
}
