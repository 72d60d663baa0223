package applock.app.lock.photos.locker.privacy.protector.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.*;

/** The keypad preview and the wallpaper file writers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperUtilsTest {

    @Test
    public void keypadPreviewLeavesTheBottomCornersBlank() {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // a password of every key but the bottom corners (cells 9 and 11)
        Bitmap preview = WallpaperUtils.createNumberGridBitmap("0,1,2,3,4,5,6,7,8,10".split(","), 300, icon, 0);
        // the inner 300x400 keypad sits at (50, 66); its bottom row of cells starts at y 300
        for (int x : new int[]{50, 250}) {
            for (int y = 300; y < 400; y++) {
                for (int dx = -50; dx < 50; dx++) {
                    assertTrue("drawn at " + (x + dx) + "," + y, Color.red(preview.getPixel(50 + x + dx, 66 + y)) < 0x80);
                }
            }
        }
    }

    /** Descriptors of this process still open on a file under dir (Linux /proc). */
    private static List<String> openUnder(File dir) throws Exception {
        List<String> open = new ArrayList<>();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            for (Path fd : (Iterable<Path>) fds::iterator) {
                try {
                    String target = Files.readSymbolicLink(fd).toString();
                    if (target.startsWith(dir.getCanonicalPath())) open.add(target);
                } catch (Exception gone) {
                    // closed while listing
                }
            }
        }
        return open;
    }

    @Test
    public void failedWritesCloseTheirFilesAndAFailedBlurWritesNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getFilesDir();
        Bitmap recycled = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        assertFalse(WallpaperUtils.saveBitmap(recycled, new File(dir, "style.png").getPath()));
        // a thumbnail that failed to download comes as null
        assertFalse(WallpaperUtils.saveThumbnail(app, null, "1003.png"));
        File blur = new File(dir, "blur.png");
        assertFalse(WallpaperUtils.saveBlurredBitmap(app, null, blur.getPath()));
        assertFalse(blur.exists());
        assertEquals("[]", openUnder(dir).toString());
    }
}
