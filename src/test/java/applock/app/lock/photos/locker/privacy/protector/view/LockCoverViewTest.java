/*
 * Drives the app-lock cover and LockActivity through LockRig. Each test sets a lock mode and
 * password, brings the locked app to the foreground and starts the service so the cover shows. It
 * then unlocks by pattern, PIN, fingerprint or a face result from the companion service, and
 * checks that the cover is gone and the app's unlocked status is saved. Time moves through the
 * main looper, or frame by frame through play while the choreographer is paused. Listener and the
 * posted latch catch EventBus posts; tearDown undoes registrations, the mail server and the shared
 * bus.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.app.KeyguardManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.LockRig;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.Workers;
import applock.app.lock.photos.locker.privacy.protector.activity.FingerprintDriverActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.LockActivity;
import applock.app.lock.photos.locker.privacy.protector.data.FaceIdUnlockedEvent;
import applock.app.lock.photos.locker.privacy.protector.event.SoundStateChangedEvent;
import applock.app.lock.photos.locker.privacy.protector.manager.FaceIdManager;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;
import applock.app.lock.photos.locker.privacy.protector.util.video.LiveWallpaperPlayer;

import com.applock.faceid.service.FaceIdRemoteService;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import wallpaper.server.WallpaperServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockCoverViewTest {
    private LockRig rig;
    /**
     * Only the mail test starts a server, so tearDown checks it for null.
     */
    private WallpaperServer server;
    /**
     * One count shared by both handlers: whichever event arrives first releases the waiting test.
     */
    private final CountDownLatch posted = new CountDownLatch(1);
    private final Listener listener = new Listener();

    /** Hears the cover's posts on the posting thread. */
    public class Listener {
        public void onEvent(LockCoverView.EmailResult e) {
            posted.countDown();
        }

        public void onEvent(SoundStateChangedEvent e) {
            posted.countDown();
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        // The face-present flag is static, so it is reset or it would leak into the next test.
        FaceIdRemoteService.setFacePresent(false);
        if (server != null) {
            server.stop();
        }
        rig.tearDown();
        // LockActivity stays registered after a test: a fresh bus, as each app start has
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private void showCover(int lockMode, String password) throws Exception {
        // Every test assigns rig before anything else, which tearDown relies on when it calls
        // rig.tearDown without a check.
        rig = new LockRig(lockMode, password, true);
        // Only puts the locked app in the foreground; the cover appears once a test calls
        // rig.startService.
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
    }

    private String text(int id) {
        return ((TextView) rig.cover().findViewById(id)).getText().toString();
    }

    private static boolean pinShown(View root) {
        View pin = root.findViewById(R.id.passwordView);
        // Null-safe because the PIN view is not inflated at all while a face scan is running, as
        // the face tests assert.
        return pin != null && pin.getVisibility() == View.VISIBLE;
    }

    /** With ShadowChoreographer paused, animation frames don't move the clock: the test moves it, frame by frame. */
    private static void play(long millis) {
        // Each step idles exactly 16 ms and stops at the first multiple of 16 not below millis.
        // For example, play(1000) runs 63 steps, or 1008 ms, and play(100) runs 7 steps, or 112
        // ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private boolean unlocked() {
        // A plain substring check on the raw status string: any mention of the locked package
        // counts as unlocked.
        return SharedPrefsHelper.getLocalStatePrefs(rig.app).getString("locker_packages_status", "").contains(LockRig.LOCKED);
    }

    /** Drags a finger over the cells of a 3 x 3 pattern. */
    private static void draw(PatternView view, int... cells) {
        // The grid is a square with sides three cells long, set by the smaller view dimension and
        // centred in the other.
        float side = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * side) / 2, top = (view.getHeight() - 3 * side) / 2;
        long t = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events: DOWN on the first cell, MOVE on each following cell, and
        // UP repeated on the last. For cells 0, 6, 8 that is DOWN at 0, MOVE at 6, MOVE at 8, UP
        // at 8.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A cell's column is cell % 3 and its row is cell / 3, aimed at the cell centre. Cell
            // 6 lands at column 0, row 2. Event times step by 1 ms from a shared start.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + (cell % 3 + 0.5f) * side, top + (cell / 3 + 0.5f) * side, 0));
        }
    }

    @Test
    public void patternUnlocksWithTheEffectOverTheWallpaperImage() throws Exception {
        // A real 30 x 40 PNG on disk, so the cover's background can be checked by its height.
        File image = File.createTempFile("wallpaper", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        showCover(0, "03678");
        SharedPrefsHelper.getLocalStatePrefs(rig.app).edit().putString("current_wallpaper_normal_path", image.getPath()).commit();
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putBoolean("unlock_animation", true).commit();
        rig.startService();
        View cover = rig.cover();
        // A height of 40 shows the background came from the saved file rather than a default
        // image.
        assertEquals(40, ((BitmapDrawable) ((ImageView) cover.findViewById(R.id.img_bg)).getDrawable()).getBitmap().getHeight());
        PatternView pattern = cover.findViewById(R.id.passwordPatternView);
        assertTrue(pattern.getWidth() > 0);

        draw(pattern, 0, 1, 2);
        assertEquals(rig.app.getString(R.string.locker_invalid_pattern), text(R.id.toast_email_addr_not_setup));
        // The wrong pattern 0, 1, 2 is cleared from the view and the cover stays up.
        assertEquals("", pattern.getPatternString());
        assertNotNull(rig.cover());

        // Drawing 0, 6, 8 matches the saved "03678", so the view fills in the skipped cells 3 and
        // 7.
        draw(pattern, 0, 6, 8);
        // Two seconds lets the unlock effect finish before the cover is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(rig.cover());
        assertTrue(unlocked());
    }

    @Test
    public void fingerprintDriverReportsAMismatchThenUnlocks() throws Exception {
        showCover(1, "1234");
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putInt("locker_setting_plus_mode", 1).commit();
        // Hardware present, one enrolled fingerprint and a secure keyguard, together with plus
        // mode 1, lead the service to launch FingerprintDriverActivity.
        ShadowFingerprintManager fingerprints = Shadow.extract(rig.app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) rig.app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        rig.startService();
        Intent driver = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(FingerprintDriverActivity.class.getName(), driver.getComponent().getClassName());
        FingerprintDriverActivity activity = Robolectric.buildActivity(FingerprintDriverActivity.class, driver).setup().get();
        // The fingerprint hint is visible on the cover while the driver activity listens.
        assertEquals(View.VISIBLE, rig.cover().findViewById(R.id.rl_fingerprint_text).getVisibility());

        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed match shows the mismatch text and leaves the app locked.
        assertEquals(rig.app.getString(R.string.not_match), text(R.id.mode_text));
        assertFalse(unlocked());

        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertNull(rig.cover());
        assertTrue(unlocked());
    }

    /** The companion is installed and face ID chosen in the app; set up there too, or switched off. */
    private void faceIdCompanion(boolean setUp) {
        rig.install(FaceIdManager.faceIdPackage, "Face ID");
        FaceIdManager.savePlusMode(rig.app, true);
        if (setUp) {
            FaceIdRemoteService.setUp(rig.app);
        }
        // Binds to the companion's service are routed to a freshly created FaceIdRemoteService's
        // binder.
        ComponentName face = new ComponentName(FaceIdManager.faceIdPackage, FaceIdRemoteService.class.getName());
        shadowOf(rig.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(face), face,
                Robolectric.buildService(FaceIdRemoteService.class).create().get().onBind(null));
    }

    @Test
    public void presentedFaceUnlocksThroughTheCompanion() throws Exception {
        showCover(1, "1234");
        faceIdCompanion(true);
        rig.startService();
        ComponentName self = FaceIdRemoteService.APP_REMOTE_SERVICE;
        // Binds to the app's own remote service reach the lock service's binder, so the companion
        // can report a face back.
        shadowOf(rig.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(self), self,
                rig.service.get().onBind(null));
        assertNotNull(rig.cover());
        FaceIdRemoteService.setFacePresent(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(rig.cover());
        assertTrue(unlocked());
    }

    @Test
    public void withoutAFaceTheTimeoutFallsBackToThePin() throws Exception {
        showCover(1, "1234");
        faceIdCompanion(true);
        rig.startService();
        View cover = rig.cover();
        // While the face scan runs, no PIN view exists yet.
        assertNull(cover.findViewById(R.id.passwordView));
        // Within six seconds the face timeout has passed and the PIN is shown as the fall-back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.passwordView).getVisibility());
        LockRig.tap(cover, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(rig.cover());
        // a face result for another screen (LockActivity) leaves the closed cover's app alone
        SharedPrefsHelper.getLocalStatePrefs(rig.app).edit().remove("locker_packages_status").commit();
        EventBus.getDefault().post(new FaceIdUnlockedEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(unlocked());
    }

    @Test
    public void faceTimeoutOfACoverLeftEarlyLeavesTheNextCoverScanning() throws Exception {
        showCover(1, "1234");
        faceIdCompanion(true);
        // Paused, animation frames no longer move the clock, so play sets every millisecond the
        // test relies on.
        ShadowChoreographer.setPaused(true);
        rig.startService();
        play(1000);
        rig.foreground("com.example.maps", "com.example.maps.Main");
        // Polling makes the rig notice the other app and take the cover down while its face
        // timeout is still pending.
        rig.poll();
        play(1000);
        assertNull(rig.cover());
        rig.foreground(LockRig.LOCKED, LockRig.LOCKED + ".Main");
        rig.poll();
        // 3.5 s into the new cover, past the first one's timeout and its fall-back: still scanning
        View cover = rig.cover();
        play(3500);
        assertFalse(pinShown(cover));
        EventBus.getDefault().post(new FaceIdUnlockedEvent());
        play(1500);
        // The face result reaches the new cover, which unlocks after its effect.
        assertNull(rig.cover());
        assertTrue(unlocked());
    }

    @Test
    public void lockActivityFallsBackToThePinWhenNoFaceAnswers() throws Exception {
        rig = new LockRig(1, "1234", false);
        faceIdCompanion(true);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                new Intent().putExtra("pkg", LockRig.LOCKED)).setup().get();
        // LockActivity also starts with the face scan and no PIN view.
        assertNull(activity.findViewById(R.id.passwordView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // a face result after the timeout has shown the failure comes too late
        EventBus.getDefault().post(new FaceIdUnlockedEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordView).getVisibility());
        // The PIN typed on the decor view unlocks and finishes the activity.
        LockRig.tap(activity.getWindow().getDecorView(), "1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockActivityLeftWithinTheFaceTimeoutScansAfreshOnReturn() throws Exception {
        rig = new LockRig(1, "1234", false);
        faceIdCompanion(true);
        ShadowChoreographer.setPaused(true);
        ActivityController<LockActivity> screen = Robolectric.buildActivity(LockActivity.class,
                new Intent().putExtra("pkg", LockRig.LOCKED)).setup();
        play(1000);
        // The screen stays away for about two seconds and returns before the three seconds from
        // its start have run out.
        screen.pause().stop();
        play(2000);
        screen.restart().start().resume();
        // 2.5 s after the return, past the first visit's timeout and its fall-back: still scanning
        play(2500);
        assertFalse(pinShown(screen.get().getWindow().getDecorView()));
        EventBus.getDefault().post(new FaceIdUnlockedEvent());
        play(1000);
        // A face result on the second visit still unlocks the screen.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void faceIdSwitchedOffInTheCompanionShowsThePinAtOnceOnBothLockScreens() throws Exception {
        showCover(1, "1234");
        // The companion is not set up, so neither screen should wait for a face.
        faceIdCompanion(false);
        ShadowChoreographer.setPaused(true);
        rig.startService();
        // The cover shows the PIN without any time passing.
        assertTrue(pinShown(rig.cover()));
        FaceIdManager.savePlusMode(rig.app, true);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                new Intent().putExtra("pkg", LockRig.LOCKED)).setup().get();
        // About 112 ms of frames are enough for the activity to show its PIN.
        play(100);
        assertTrue(pinShown(activity.getWindow().getDecorView()));
    }

    @Test
    public void stoppingTheServiceTakesTheCoverDown() throws Exception {
        showCover(1, "1234");
        rig.startService();
        assertNotNull(rig.cover());
        // Destroying the service controller removes the cover without any unlock.
        rig.service.destroy();
        rig.service = null;
        assertNull(rig.cover());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockActivityShowsEveryKeyWholeAndItsBannerAsksForTheOverlayPermission() {
        rig = new LockRig(1, "1234", false);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class,
                new Intent().putExtra("pkg", LockRig.LOCKED)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup keypad = activity.findViewById(R.id.passwordView);
        for (int row = 0; row < keypad.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keypad.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button key = (Button) keys.getChildAt(i);
                // Each visible key must be at least one text line tall, so no digit is clipped;
                // hidden keys are skipped.
                assertTrue(key.getText() + " cut off", !key.isShown() || key.getHeight() >= key.getLineHeight());
            }
        }
        // Tapping the top banner finishes the lock screen and opens the overlay-permission
        // settings.
        activity.findViewById(R.id.ll_top_content).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(rig.app).getNextStartedActivity().getAction());
    }

    @Test
    public void forgottenPasswordIsMailedToTheMaskedAddress() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.deleteOnExit();
        // A local server on port 8765 serves the catalog and writes each mail it receives into
        // outbox.
        server = WallpaperServer.start(8765, new File("stubs/wallpaper/server/catalog"), outbox);
        showCover(1, "1234");
        rig.startService();
        // Back closes the "more" panel (on the key's release only), then a second back goes home.
        View cover = rig.cover();
        cover.findViewById(R.id.layout_app_lock_cover_more).performClick();
        // In round one, back closes the "more" panel and starts nothing; round two checks that
        // nothing started before the second back. Down and up are both sent, and only the release
        // acts.
        for (int round = 0; round < 2; round++) {
            assertNull(shadowOf(rig.app).getNextStartedActivity());
            cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, cover.findViewById(R.id.ll_setting).getVisibility());
        }
        // The second back starts the home screen.
        assertTrue(shadowOf(rig.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        cover.findViewById(R.id.layout_retrieve).performClick();
        // With no address saved, retrieve only shows the hint to set one up.
        assertEquals(rig.app.getString(R.string.lock_setting_email_tips), text(R.id.toast_email_addr_not_setup));
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putString("locker_email", "owner@mail.example").commit();
        EventBus.getDefault().register(listener);
        cover.findViewById(R.id.layout_retrieve).performClick();
        // The mail is sent off the main thread, and EmailResult arrives on that thread. The wait
        // allows up to 20 s.
        assertTrue(posted.await(20, TimeUnit.SECONDS));
        // The status text is set on the main looper, so it is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The local part keeps its first two characters and the rest becomes six stars: "owner"
        // shows as "ow******".
        assertTrue(text(R.id.tv_send_email_status).contains("ow******@mail.example"));
        assertEquals(1, server.mails().size());
        String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("owner@mail.example") && mail.contains("1234"));
    }

    @Test
    public void liveWallpaperPlaysAndItsSoundSwitchPostsTheSoundEvent() throws Exception {
        showCover(1, "1234");
        WallpaperUtils.saveWallpaperType(rig.app, "live_type");
        WallpaperUtils.saveLivePaths(rig.app, "/sdcard/live.mp4", "");
        WallpaperUtils.saveVideoHasVoice(rig.app, true);
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putBoolean("unlock_animation", true).commit();
        // Gives the video a 5000 ms duration so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/live.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        rig.startService();
        // The player sits three private fields deep: manager, then overlay, then lockView, then
        // liveWallpaper.
        LiveWallpaperPlayer player = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(rig.manager, "overlay"), "lockView"), "liveWallpaper");
        assertTrue(player.isPlaying());
        View sound = rig.cover().findViewById(R.id.ll_sound);
        assertEquals(View.VISIBLE, sound.getVisibility());

        MediaPlayer video = ReflectionHelpers.getField(player, "mediaPlayer");
        // The video starts muted even though it has a voice track.
        assertEquals(0f, shadowOf(video).getLeftVolume(), 0);
        EventBus.getDefault().register(listener);
        sound.performClick();
        // The latch is already at zero right after the click, so the sound event is posted on the
        // clicking thread.
        assertEquals(0, posted.getCount());
        assertTrue(WallpaperUtils.isLiveVoiceEnabled(rig.app));
        // Switching the sound on saves the voice setting and raises the volume to full.
        assertEquals(1f, shadowOf(video).getLeftVolume(), 0);

        // The unlock effect plays over a still of the video, then the cover goes and the video stops.
        LockRig.tap(rig.cover(), "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(rig.cover());
        assertFalse(player.isPlaying());
    }

    @Test
    public void liveWallpaperWhoseVideoIsGoneStillCoversTheApp() throws Exception {
        showCover(1, "1234");
        WallpaperUtils.saveWallpaperType(rig.app, "live_type");
        WallpaperUtils.saveLivePaths(rig.app, "/sdcard/gone.mp4", "");
        SharedPrefsHelper.getLocalSettingPrefs(rig.app).edit().putBoolean("unlock_animation", true).commit();
        // Reading the missing video's metadata throws, as it would for a deleted file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/gone.mp4"),
                new IllegalArgumentException("No such file"));
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Worker threads fall through to the default handler, so crashes are collected here
        // instead of being lost with the thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            Set<Thread> before = Workers.snapshot();
            rig.startService();
            // Waits for every thread the start spawned, so their crashes are recorded before the
            // check.
            Workers.joinNew(before);
        } finally {
            // The original handler is restored even if the start throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        // Without its video, the cover still shows over the locked app.
        assertNotNull(rig.cover());
    }
}
