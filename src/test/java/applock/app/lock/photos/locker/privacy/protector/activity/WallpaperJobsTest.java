/*
 * Exercises the wallpaper screens against a WallpaperServer started on port 8765 for each test,
 * using the default catalog and a file outbox, and stops it in tearDown. setUp also runs
 * AsyncTasks inline and empties three tables so that every test starts from no rows. Screens are
 * driven through their views, and await turns the main looper in 50 ms steps until a condition
 * holds, failing after 20 s. preview and setAsHomeScreen cover the open, download and save flow
 * that several tests share. The test also registers itself on EventBus to collect TimedFlag
 * events, and it serves picked images through the Gallery provider.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import applock.app.lock.photos.locker.privacy.protector.module.database.AppDatabase;
import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import applock.app.lock.photos.locker.privacy.protector.service.VideoWallpaperService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertNull;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.data.TimedFlag;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperDao;
import applock.app.lock.photos.locker.privacy.protector.module.database.LikedWallpaperDao;
import applock.app.lock.photos.locker.privacy.protector.util.EmailSender;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.view.LikeView.LikeView;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.guide.WallpaperFragment;
import wallpaper.server.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-20: the wallpaper screens against the server stand-in on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
    /**
     * Replaced by a fresh server in the test that stops it mid-way; tearDown stops whichever one
     * is current.
     */
    private WallpaperServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The catalog decides what the screens page through; the counts asserted below (12 per
        // page, 14 in all, one video) depend on it.
        server = WallpaperServer.start(8765, new File(WallpaperServer.DEFAULT_CATALOG), new File("target/t9-outbox.txt"));
        // RemoteDataLoader's AsyncTasks run their request in place; results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the DAOs keep one database for the whole run: start each test from empty tables
        for (String table : new String[]{"download_wallpaper", "liked_wallpaper", "table_lock_mode"}) {
            // A null where-clause deletes every row of the table.
            AppDatabase.getInstance().getHelper().getWritableDatabase().delete(table, null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the app's worker threads have made cond true. */
    static void await(Callable<Boolean> cond) throws Exception {
        // The deadline is 20 s in nanoseconds; the condition is checked before any idling, so a
        // condition that is already true returns at once.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!cond.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Each pass advances the looper clock by 50 ms and runs what is due, then yields so
            // that worker threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
    }

    /**
     * A short fixed turn of the looper for posted work that needs no condition.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private WallpaperFragment openWallpaperTab() {
        HomePreferenceSelectActivity home = Robolectric.buildActivity(HomePreferenceSelectActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_navigation)).setSelectedItemId(R.id.wallpaper_option);
        idle();
        return (WallpaperFragment) home.getSupportFragmentManager().findFragmentByTag("tag_wall");
    }

    @Test
    public void wallpaperTabPagesTheServerAndItsHeaderOpensSortAndDownloads() throws Exception {
        WallpaperFragment tab = openWallpaperTab();
        final RecyclerView rv = tab.getView().findViewById(R.id.rv);
        // header, title, the first 12 wallpapers, the load-more row
        await(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Position 14 is the load-more row; reaching it requests page two.
        rv.scrollToPosition(14);
        // scrolled to the end: the second page (the last 2 of 14) is fetched and paging stops
        await(() -> rv.getAdapter().getItemCount() == 17);

        rv.scrollToPosition(0);
        idle();
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.rl_video).performClick();
        Intent sort = shadowOf(app).getNextStartedActivity();
        // 103 is the sort value carried by the video entry, and the same value opens the video
        // list in the server-failure test.
        assertEquals(103, sort.getIntExtra("sort", 0));
        SortActivity videos = Robolectric.buildActivity(SortActivity.class, sort).setup().get();
        final RecyclerView sortList = videos.findViewById(R.id.rv);
        // the one video (id 1003) and the load-more row
        await(() -> sortList.getAdapter().getItemCount() == 2);
        // there too, a thumbnail tapped before the layout that follows a data change is let go
        View video = sortList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_recommend);
        sortList.getAdapter().notifyDataSetChanged();
        // The tap only has to pass without error; no activity is asserted for it.
        video.performClick();

        header.findViewById(R.id.rl_download).performClick();
        assertEquals(DownloadWallpaperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a thumbnail tapped after the list's data changed (as when a page arrives), before the next layout, is let go
        View thumb = rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_recommend);
        rv.getAdapter().notifyDataSetChanged();
        thumb.performClick();
        // Null means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void materialGridShowsThePlaceholderWhileAThumbnailLoads() throws Exception {
        SelectBgActivity screen = Robolectric.buildActivity(SelectBgActivity.class).setup().get();
        android.widget.GridView grid = screen.findViewById(R.id.gv_material_select_list);
        // The adapter fills in from the server, so it is waited on before any cell is built.
        await(() -> grid.getAdapter().getCount() > 0);
        // Builds the first cell directly with no recycled view; a drawable is already set before
        // its thumbnail arrives.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((android.widget.ImageView) cell.findViewById(R.id.img_material)).getDrawable());
    }

    @Test
    public void withoutNetworkTheTabShowsTheErrorViewAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WallpaperFragment tab = openWallpaperTab();
        View error = tab.getView().findViewById(R.id.layout_network_error);
        final RecyclerView rv = tab.getView().findViewById(R.id.rv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());

        // With the network restored, the tap on the error view itself is what starts the reload.
        shadowOf(cm).setActiveNetworkInfo(network);
        error.performClick();
        await(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
    }

    @Test
    public void whenTheServerFailsTheFirstPageATapOnTheErrorViewLoadsIt() throws Exception {
        // Stopped before both screens open, so the first page of the tab and of the video list
        // both fail.
        server.stop();
        WallpaperFragment tab = openWallpaperTab();
        View error = tab.getView().findViewById(R.id.layout_network_error);
        final RecyclerView rv = tab.getView().findViewById(R.id.rv);
        SortActivity videos = Robolectric.buildActivity(SortActivity.class,
                new Intent(app, SortActivity.class).putExtra("sort", 103)).setup().get();
        View sortError = videos.findViewById(R.id.layout_network_error);
        final RecyclerView sortList = videos.findViewById(R.id.rv);
        await(() -> error.getVisibility() == View.VISIBLE && sortError.getVisibility() == View.VISIBLE);

        // A new server on the same port; each error view reloads only when tapped.
        server = WallpaperServer.start(8765, new File(WallpaperServer.DEFAULT_CATALOG), new File("target/t9-outbox.txt"));
        error.performClick();
        await(() -> rv.getAdapter().getItemCount() == 15);
        sortError.performClick();
        await(() -> sortList.getAdapter().getItemCount() == 2);
    }

    private WallpaperPerviewActivity preview(int index) {
        // Fetches page 1 of 12 items on the test thread and passes the entry at the given index to
        // the preview screen as "wallpaper_info".
        LockSettings info = EmailSender.fetchItemList(app, 1, 12).get(index);
        return Robolectric.buildActivity(WallpaperPerviewActivity.class,
                new Intent(app, WallpaperPerviewActivity.class).putExtra("wallpaper_info", info)).setup().get();
    }

    /**
     * Events received while the test is registered on EventBus.
     */
    private final List<TimedFlag> flags = new ArrayList<>();

    /**
     * EventBus finds this method by its name and parameter type once the test object is
     * registered.
     */
    public void onEvent(TimedFlag flag) {
        flags.add(flag);
    }

    @Test
    public void previewDownloadsTheImageAndLikesIt() throws Exception {
        final WallpaperPerviewActivity activity = preview(0); // 1001, an image liked 5 times
        final DownloadedWallpaperDao downloads = (DownloadedWallpaperDao) DaoFactory.getInstance().getDao(1);
        activity.findViewById(R.id.tv_download).performClick();
        // Waits for both the stored row and the server's count for 1001 to reach 1, since each
        // arrives on its own thread.
        await(() -> downloads.getByUid(1001) != null && server.deleteReports(1001) == 1);
        File image = new File(app.getFilesDir(), "onlineImages/1001.png");
        DownloadedWallpaperBean row = downloads.getByUid(1001);
        // Type 100 is what an image row holds here; the video test does not check this column.
        assertEquals(100, row.type);
        assertEquals(image.getPath(), row.localImgPath);
        assertTrue(image.isFile() && new File(row.localBlurPath).isFile());
        // The save button shows only once the download has completed.
        await(() -> activity.findViewById(R.id.save_btn).getVisibility() == View.VISIBLE);

        EventBus.getDefault().register(this);
        LikeView like = activity.findViewById(R.id.likeview);
        TextView count = activity.findViewById(R.id.tv_like);
        LikedWallpaperDao liked = (LikedWallpaperDao) DaoFactory.getInstance().getDao(2);
        like.performClick();
        like.performClick(); // refused while the heart animates
        await(() -> server.likes(1001) == 6);
        assertTrue(like.isChecked() && liked.isLiked(1001));
        assertEquals("6", count.getText().toString());
        // 400 ms lets the heart animation end, so the next tap is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        like.performClick();
        await(() -> server.likes(1001) == 5);
        assertFalse(like.isChecked() || liked.isLiked(1001));
        assertEquals("5", count.getText().toString());
        EventBus.getDefault().unregister(this);
        // Two events, one like and one unlike; the refused tap adds none.
        assertEquals(2, flags.size());
        assertTrue(flags.get(0).id == 1001 && flags.get(0).liked && !flags.get(1).liked);
    }

    @Test
    public void savedAsTheLockScreenTheResultScreenLeadsToTheRatingPromptAndRemindLock() throws Exception {
        // Home is built first because the rating dialog is later looked for in its fragment
        // manager.
        HomePreferenceSelectActivity home = Robolectric.buildActivity(HomePreferenceSelectActivity.class).setup().get();
        final WallpaperPerviewActivity activity = preview(1); // 1002
        activity.findViewById(R.id.tv_download).performClick();
        await(() -> activity.findViewById(R.id.save_btn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.save_btn).performClick();
        // The save button opens a popup; ll_applock_screen picks the lock screen as the target.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_applock_screen).performClick();
        // Six seconds of looper time covers the delayed steps of setting the wallpaper and
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        SharedPreferences state = SharedPrefsHelper.getLocalStatePrefs(app);
        assertEquals(1002, state.getLong("current_wallpaper_id", -1));
        assertEquals(new File(app.getFilesDir(), "onlineImages/1002.png").getPath(),
                state.getString("current_wallpaper_normal_path", ""));
        assertEquals("common_type", WallpaperUtils.getWallpaperType(app));
        assertTrue(activity.isFinishing());

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperResultActivity.class.getName(), result.getComponent().getClassName());
        WallpaperResultActivity done = Robolectric.buildActivity(WallpaperResultActivity.class, result)
                .setup().windowFocusChanged(true).get();
        // Three seconds lets the result screen's delayed steps run before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        done.onBackPressed();
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("tag_show_rating"));
        // no mode locks an app: the reminder opens; its choice is locked in the selected mode
        Intent remind = shadowOf(done).getNextStartedActivity();
        assertEquals(RemindLockActivity.class.getName(), remind.getComponent().getClassName());
        // Two launcher apps are added, and the reminder lists three rows.
        addLauncherApp("com.whatsapp");
        addLauncherApp("com.example.notes");
        RemindLockActivity reminder = Robolectric.buildActivity(RemindLockActivity.class, remind).setup().get();
        final ListView list = reminder.findViewById(R.id.protect_app_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Rows 1 and 2 are built and only com.example.notes is tapped, yet both packages end up
        // locked, so com.whatsapp is in the list without any tap.
        for (int i = 1; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("com.example.notes".equals(((AppInfoItem) row.getTag()).packageName)) row.performClick();
        }
        reminder.findViewById(R.id.start_protect_button).performClick();
        List<String> locked = AppListManager.getDefaultLockMode(app).lockList;
        assertTrue(locked.contains("com.whatsapp") && locked.contains("com.example.notes"));
    }

    @Test
    public void aVideoSetAsTheHomeScreenPlaysInVideoWallpaperServiceWithTheHomeSoundSetting() throws Exception {
        final WallpaperPerviewActivity activity = preview(2); // 1003, the video with sound
        activity.findViewById(R.id.tv_download).performClick();
        await(() -> activity.findViewById(R.id.save_btn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.save_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_home_screen).performClick();
        // the service isn't running: the live wallpaper picker opens, the receiver keeps the path
        final String video = new File(app.getFilesDir(), "onlineVideos/1003.mp4").getPath();
        await(() -> video.equals(SharedPrefsHelper.getLocalStatePrefs(app).getString("video_wallpaper_path", "")));
        // The picker is started for a result, and the result is delivered by hand below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // After RESULT_OK, six seconds lets the screen record the home wallpaper id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1003, SharedPrefsHelper.getLocalStatePrefs(app).getLong("current_home_wallpaper_id", -1));

        // Sound on for the home wallpaper, which the volume assertion below relies on.
        WallpaperUtils.saveHomeLiveVoiceState(app, true);
        // Registers the video with the media player shadow: 1000 ms long with no preparation
        // delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = new SurfaceView(app).getHolder();
        // The engine is driven in the system's order: created, surface created, then made visible,
        // which is what starts playback.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // The player is a private field of the engine, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(video), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Full left volume follows from the sound setting saved above.
        assertEquals(1.0f, shadow.getLeftVolume(), 0f);
        engine.onDestroy();
    }

    /** Downloads the preview's wallpaper and picks "home screen" in the save popup. */
    private View setAsHomeScreen(WallpaperPerviewActivity activity, Runnable beforeSave) throws Exception {
        // beforeSave runs between the finished download and the save tap, so a test can alter the
        // file or the environment at that point.
        activity.findViewById(R.id.tv_download).performClick();
        final View save = activity.findViewById(R.id.save_btn);
        await(() -> save.getVisibility() == View.VISIBLE);
        beforeSave.run();
        save.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_home_screen).performClick();
        // The save button is returned so that the caller can wait for it to be enabled again.
        return save;
    }

    @Test
    public void anImageThatCannotBeDecodedIsNotSetAndTheScreenComesBack() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from bad data
        final WallpaperPerviewActivity activity = preview(0); // 1001
        final View save = setAsHomeScreen(activity, () -> {
            // Overwrites the downloaded image with three bytes that cannot be decoded.
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "onlineImages/1001.png"))) {
                out.write(new byte[]{1, 2, 3});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // Either outcome ends the wait; the assertions below require the screen to stay open and
        // the save button to be enabled again.
        await(() -> activity.isFinishing() || save.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.crop_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALiveWallpaperPickerTheVideoScreenComesBack() throws Exception {
        final WallpaperPerviewActivity activity = preview(2); // 1003, the video
        // from here on a start that nothing handles fails, as the live wallpaper picker does
        final View save = setAsHomeScreen(activity, () -> shadowOf(app).checkActivities(true));
        await(() -> activity.isFinishing() || save.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.crop_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedListDeletesTheSelectedButRefusesTheCurrentWallpaper() throws Exception {
        DownloadedWallpaperDao dao = (DownloadedWallpaperDao) DaoFactory.getInstance().getDao(1);
        File[] files = new File[3];
        // Rows 1001 to 1003 of type 100, each with an empty file serving as both its image and its
        // thumbnail.
        for (int i = 0; i < 3; i++) {
            files[i] = new File(app.getFilesDir(), "onlineImages/" + (1001 + i) + ".png");
            files[i].getParentFile().mkdirs();
            files[i].createNewFile();
            DownloadedWallpaperBean row = new DownloadedWallpaperBean();
            row.uid = 1001 + i;
            row.type = 100;
            row.localImgPath = row.localThumbPath = files[i].getPath();
            dao.insert(row);
        }
        // Marks 1001, which is position 0 in the list, as the current lock-screen wallpaper.
        SharedPrefsHelper.getLocalStatePrefs(app).edit().putLong("current_wallpaper_id", 1001).commit();
        DownloadWallpaperActivity activity = Robolectric.buildActivity(DownloadWallpaperActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.download_recylevie);
        View delete = activity.findViewById(R.id.dw_delete);
        // open_delete enters select mode and shows the delete button.
        activity.findViewById(R.id.open_delete).performClick();
        idle();
        // nothing selected yet: refused, nothing deleted, still selecting
        delete.performClick();
        idle();
        assertEquals(app.getString(R.string.toast_delete_first), ShadowToast.getTextOfLatestToast());
        assertEquals(3, dao.getAll().size());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // the lock screen's wallpaper can't be selected
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_recommend).performClick();
        assertEquals(app.getString(R.string.can_not_delete_this), ShadowToast.getTextOfLatestToast());
        // Selects 1002 only, so the delete below removes just its row and its file.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_recommend).performClick();
        delete.performClick();
        idle();
        assertEquals(2, dao.getAll().size());
        assertNull(dao.getByUid(1002));
        assertTrue(files[0].exists() && !files[1].exists() && files[2].exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // A successful delete leaves select mode.
        assertEquals(View.GONE, delete.getVisibility());
        // a tap on the select switch after a refused delete leaves select mode
        activity.findViewById(R.id.open_delete).performClick();
        // The select switch is turned on, delete is refused with nothing selected, and a second
        // tap on the switch must still leave select mode.
        delete.performClick();
        activity.findViewById(R.id.open_delete).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        // a thumbnail tapped as the switch redraws the list, before the next layout, is let go
        idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_recommend);
        activity.findViewById(R.id.open_delete).performClick();
        // Only passing without error is required here.
        first.performClick();
    }

    @Test
    public void uploadScreenChecksNetworkImageAndAuthorThenReportsSuccess() throws Exception {
        UpdateImageActivity activity = Robolectric.buildActivity(UpdateImageActivity.class).setup().get();
        View upload = activity.findViewById(R.id.update_button);
        upload.performClick();
        // Upload with no picture chosen is refused first.
        assertEquals(app.getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        // without the storage permission the explanation comes first, then the picker
        activity.findViewById(R.id.update_image_iv).performClick();
        // First tap: the permission explanation popup shows instead of the picker.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.update_image_iv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Robolectric.setupContentProvider(Gallery.class, "media");
        // an item the gallery no longer has leaves the preview as it is
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        upload.performClick();
        // A picture now set, the author is the next thing checked.
        assertEquals(app.getString(R.string.miss_author), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_author)).setText("Ann");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, upload stops at the network check.
        shadowOf(cm).setActiveNetworkInfo(null);
        upload.performClick();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        upload.performClick();
        // A progress dialog shows while uploading; three seconds later it is gone and the success
        // toast is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
    }

    /** The gallery's row for the picked image (7); item 8 is gone. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The cursor takes the caller's projection; the single value fits only a one-column
            // projection, because MatrixCursor rejects a row whose length differs from its
            // columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only item 7 has a row; any other id gets an empty cursor.
            if ("7".equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"/sdcard/DCIM/7.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void addLauncherApp(String pkg) {
        // A launcher entry for pkg, named pkg + ".Main" and labelled with the package name; it is
        // returned to queries for MAIN with the LAUNCHER category.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }
}
