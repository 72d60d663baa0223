package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperJobsTest {
    private WallpaperServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WallpaperServer.start(8765, new File(WallpaperServer.DEFAULT_CATALOG), new File("target/t9-outbox.txt"));
        // RemoteDataLoader's AsyncTasks run their request in place; results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the app's worker threads have made cond true. */
    static void await(Callable<Boolean> cond) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!cond.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        }
    }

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
        rv.scrollToPosition(14);
        // scrolled to the end: the second page (the last 2 of 14) is fetched and paging stops
        await(() -> rv.getAdapter().getItemCount() == 17);

        rv.scrollToPosition(0);
        idle();
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.rl_video).performClick();
        Intent sort = shadowOf(app).getNextStartedActivity();
        assertEquals(103, sort.getIntExtra("sort", 0));
        SortActivity videos = Robolectric.buildActivity(SortActivity.class, sort).setup().get();
        final RecyclerView sortList = videos.findViewById(R.id.rv);
        // the one video (id 1003) and the load-more row
        await(() -> sortList.getAdapter().getItemCount() == 2);

        header.findViewById(R.id.rl_download).performClick();
        assertEquals(DownloadWallpaperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheTabShowsTheErrorViewAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WallpaperFragment tab = openWallpaperTab();
        View error = tab.getView().findViewById(R.id.layout_network_error);
        final RecyclerView rv = tab.getView().findViewById(R.id.rv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        error.performClick();
        await(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, rv.getVisibility());
    }
}
