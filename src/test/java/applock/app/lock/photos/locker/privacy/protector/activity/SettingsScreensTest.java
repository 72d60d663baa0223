/*
 * Drives the settings screens through their views under Robolectric and checks what each tap
 * leaves behind: stored preferences, started intents, toasts, component states and cleared data.
 * setUp and tearDown both call the reset() statically imported from Screens, so every test runs
 * between two resets. `settings` is the local settings file that most assertions read. The pin and
 * typeEmails helpers enter input the way a user would. Work that a screen posts or delays is run
 * by idling the main looper before the assertions that depend on it.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import com.applock.faceid.activity.SplashActivity;
import com.applock.faceid.service.FaceIdRemoteService;

import static applock.app.lock.photos.locker.privacy.protector.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Screens reached from the security tab (unlock password and mode, recovery e-mail, about) and by the system or explicit intent (manage space, change icon). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Local settings preferences read by the assertions; fetched in setUp only after reset() has
     * run.
     */
    private SharedPreferences settings;

    @org.junit.After
    public void tearDown() throws Exception {
        // Same reset() as setUp, so a test's leftovers are also cleared on the way out and not
        // only on the way in.
        reset();
    }

    @Before
    public void setUp() throws Exception {
        reset();
        settings = SharedPrefsHelper.getLocalSettingPrefs(app());
    }

    /**
     * Taps the keypad child whose text is each digit, in order; "1234" clicks the keys "1", "2",
     * "3" and "4", and an empty string clicks nothing.
     */
    private static void pin(AppLockModifyPasswordActivity screen, String digits) {
        View keypad = screen.findViewById(R.id.passwordView);
        for (char digit : digits.toCharArray()) withText(keypad, String.valueOf(digit)).performClick();
    }

    @Test
    public void changingToAPinFromTheStyleDialogStoresThePinAndTheChosenStyle() {
        // The extras open the screen as the style dialog does; position 1 is the value that comes
        // back as locker_setting_locker_mode below.
        Intent fromStyleDialog = new Intent(app(), AppLockModifyPasswordActivity.class)
                .putExtra("incorrect_mode", "dialog_to_psw").putExtra("position", 1);
        AppLockModifyPasswordActivity screen = Robolectric.buildActivity(AppLockModifyPasswordActivity.class, fromStyleDialog).setup().get();
        TextView intro = screen.findViewById(R.id.introduce_text);
        // The first pin is the entry and the second is the confirmation; "5678" does not match
        // "1234".
        pin(screen, "1234");
        pin(screen, "5678");
        // On a mismatch the prompt changes and nothing is written yet.
        assertEquals(screen.getString(R.string.pin_not_match), intro.getText().toString());
        assertFalse(settings.contains("locker_password"));
        // reset_button starts entry over, so the next pin counts as a first entry again.
        screen.findViewById(R.id.reset_button).performClick();
        pin(screen, "1234");
        pin(screen, "1234");
        // The getInt default is 0, so a missing key fails here instead of passing by accident.
        assertEquals(1, settings.getInt("locker_setting_locker_mode", 0));
        assertEquals("1234", settings.getString("locker_password", ""));
        assertEquals("lionmobi.ezlocker.unlock_type_number_normal", LockerSettings.getButtonStyleType(app()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locker_result_view).getVisibility());
    }

    /**
     * locker_setting_plus_mode is read as 2 for none, 1 for fingerprint and 0 for Face ID, as the
     * assertions below show.
     */
    @Test
    public void unlockModeScreenChoosesNoneFingerprintOrFaceId() {
        grantUsageAccess();
        org.robolectric.shadows.ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        // The hardware is present but no finger is enrolled yet, which is the case that must only
        // show the tip.
        fingerprints.setIsHardwareDetected(true);
        ActivityController<AppLockSelectModeActivity> controller = Robolectric.buildActivity(AppLockSelectModeActivity.class).setup();
        AppLockSelectModeActivity screen = controller.get();
        screen.findViewById(R.id.select_style_ll_fingerprint).performClick();
        assertEquals(screen.getString(R.string.select_mode_fingerprint_tip), ShadowToast.getTextOfLatestToast());
        // Default 2 here means "unchanged"; the toast above is what proves the tap was refused.
        assertEquals(2, settings.getInt("locker_setting_plus_mode", 2));
        fingerprints.setHasEnrolledFingerprints(true);
        // An enrolled finger and a secure keyguard together let the same tap select fingerprint
        // mode.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        screen.findViewById(R.id.select_style_ll_fingerprint).performClick();
        assertEquals(1, settings.getInt("locker_setting_plus_mode", 2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fingerprint_tv_selected).getVisibility());
        screen.findViewById(R.id.select_style_ll_none).performClick();
        // The default is now 1, so only a written 2 passes.
        assertEquals(2, settings.getInt("locker_setting_plus_mode", 1));

        // Each row pairs a view id with the activity its tap must start; the started intent is
        // then used to build that activity, to check that it comes up with the intent it was
        // given.
        for (Object[] r : new Object[][]{{R.id.select_style_iv_introduction, LockIntroductionActivity.class},
                {R.id.select_style_ll_face_id, DownloadFaceIDActivity.class}, {R.id.select_style_ll_psw_patt, AppLockModifyPasswordActivity.class}}) {
            screen.findViewById((Integer) r[0]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            // Unchecked cast: r[1] holds an activity class taken from the table above.
            Robolectric.buildActivity((Class<? extends android.app.Activity>) r[1], next).setup();
        }
        // With the Face ID package registered as a launcher app, the same row that opened
        // DownloadFaceIDActivity now opens the companion's SplashActivity.
        launcherApp("com.applock.faceid", "Face ID");
        screen.findViewById(R.id.select_style_ll_face_id).performClick();
        Intent companion = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName("com.applock.faceid", SplashActivity.class.getName()), companion.getComponent());
        // the companion stand-in sets up face unlock and reports it to the app's remote service
        ServiceController<AppLockerRemoteService> remote = Robolectric.buildService(AppLockerRemoteService.class).create();
        // Routes a bind to APP_REMOTE_SERVICE to the binder of the app's own service, so the
        // companion's report reaches AppLockerRemoteService in this process.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(FaceIdRemoteService.APP_REMOTE_SERVICE),
                FaceIdRemoteService.APP_REMOTE_SERVICE, remote.get().onBind(null));
        // The companion splash finishes during setup.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, companion).setup().get().isFinishing());
        // Idling delivers the bound call, after which the mode reads 0 (Face ID).
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, settings.getInt("locker_setting_plus_mode", 2));
        // Face ID was chosen while the screen was in the background; its check mark is looked for
        // only after a pause and resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.face_id_tv_selected).getVisibility());
        remote.destroy();
    }

    /** Types the texts into the address field and the confirm field in turn, then taps OK. */
    private static AppLockerEmailActivity typeEmails(String... texts) {
        AppLockerEmailActivity screen = Robolectric.buildActivity(AppLockerEmailActivity.class).setup().get();
        for (int i = 0; i < texts.length; i++) {
            // Even indices go to the address field and odd ones to the confirm field, so three
            // texts fill address, confirm, then address again.
            EditText field = screen.findViewById(i % 2 == 0 ? R.id.edit_email : R.id.ok_edit_email);
            // Focus moves to each field before its text is set, as it does while typing.
            field.requestFocus();
            field.setText(texts[i]);
        }
        // OK is tapped once, after every text has been entered.
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    @Test
    public void recoveryEmailIsStoredOnlyWhenValidAndTypedTwice() {
        // Not an address at all: the address warning shows even though both fields hold the same
        // text.
        AppLockerEmailActivity bad = typeEmails("not-an-address", "not-an-address");
        assertEquals(View.VISIBLE, bad.findViewById(R.id.edit_email_warning_content).getVisibility());
        AppLockerEmailActivity mismatch = typeEmails("me@mail.example", "you@mail.example");
        assertEquals(View.VISIBLE, mismatch.findViewById(R.id.ok_email_warning_content).getVisibility());
        // the first address changed after the second matched it
        AppLockerEmailActivity changed = typeEmails("me@mail.example", "me@mail.example", "you@mail.example");
        // None of the three screens finishes, and no address is stored.
        assertFalse(bad.isFinishing() || mismatch.isFinishing() || changed.isFinishing() || settings.contains("locker_email"));

        AppLockerEmailActivity good = typeEmails("me@mail.example", "me@mail.example");
        assertEquals("me@mail.example", settings.getString("locker_email", ""));
        assertTrue(good.isFinishing());
        // both fields are text fields for the keyboard
        for (int id : new int[]{R.id.edit_email, R.id.ok_edit_email}) {
            // Masking keeps only the class bits, so any variation flags on the fields do not
            // affect the comparison.
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) good.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS);
        }
    }

    @Test
    public void aboutSharesRatesAndOpensThePrivacyPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The share button starts a chooser; the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app().getPackageName()));
        about.findViewById(R.id.rate_app_btn).performClick();
        // Idling lets the rating dialog's fragment transaction commit before the lookup by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("tag_rating_dialog"));
        about.findViewById(R.id.terms_policy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Building the policy screen from the started intent checks that it launches with it.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup();
    }

    @Test
    public void manageSpaceClearsTheCacheThenTheData() throws Exception {
        // The manifest names this activity as the system's "manage space" target.
        String name = app().getPackageManager().getApplicationInfo(app().getPackageName(), 0).manageSpaceActivityName;
        assertEquals(ManageSpaceActivity.class.getName(), name);
        File cached = new File(app().getCacheDir(), "thumb.png");
        // 2048 bytes of cache, which the screen shows as "2 KB".
        try (FileOutputStream out = new FileOutputStream(cached)) { out.write(new byte[2048]); }
        ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        TextView cacheSize = screen.findViewById(R.id.text_cache);
        assertEquals("2 KB", cacheSize.getText().toString());
        screen.findViewById(R.id.rl_clear_cache).performClick();
        // Clearing has not finished when the click returns, so the test waits for the label to
        // read "0 Byte".
        waitFor(() -> "0 Byte".contentEquals(cacheSize.getText()));
        assertFalse(cached.exists());

        screen.findViewById(R.id.rl_clear_data).performClick();
        assertEquals(screen.getString(R.string.toast_exit_app_lock), ShadowToast.getTextOfLatestToast());
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        // The data clear runs after a delay; three seconds of looper time covers it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void changeIconSwitchesAmongTheLauncherAliases() {
        ChangeIconActivity screen = Robolectric.buildActivity(ChangeIconActivity.class,
                new Intent().setClassName(app(), ChangeIconActivity.class.getName())).setup().get();
        android.support.v7.widget.RecyclerView icons = screen.findViewById(R.id.change_app_icon_rv);
        PackageManager pm = app().getPackageManager();
        String pkg = app().getPackageName();
        // Child 2 maps to the ThirdActivity alias: it is enabled and the default SplashActivity
        // alias is disabled.
        icons.getChildAt(2).findViewById(R.id.app_icon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".activity.SplashActivity")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".ThirdActivity")));
        // Child 5 maps to SixActivity, and the alias picked before it is disabled again.
        icons.getChildAt(5).findViewById(R.id.app_icon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".ThirdActivity")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".SixActivity")));
        // The chosen index (5) is only read after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, settings.getInt("localIndex", -1));
    }
}
