/*
 * Walks the launch chain one hop at a time. Each activity is set up, then the main looper advances
 * in half-second steps until a start request appears on the application or on that activity, and
 * the request's intent becomes the next hop. The last activity reached has its decor view laid out
 * at 1080×1920 and drawn into a bitmap.
 */
package applock.app.lock.photos.locker.privacy.protector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as Android does it: resolves the manifest's MAIN/LAUNCHER activity, lets Robolectric create the
 * application and that activity, runs the main looper, follows the activities started on the way, prints
 * their names and saves the screen reached as target/start.png. Run by `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // At most 5 hops, so activities that keep starting one another still end the walk.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            // The intent must name an explicit component whose class extends Activity; otherwise
            // getComponent is null or asSubclass throws.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("START " + cls.getName());
            // setup runs create, start, post-create, resume and makes the window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            shown = controller.get();
            // This is cleared so the inner loop waits for a start made by this hop only.
            intent = null;
            // At most 20 × 500 ms = 10 s of looper time per hop; if nothing is started, the walk
            // stops at this activity.
            for (int i = 0; i < 20 && intent == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // Starts through the application and through the activity are recorded separately,
                // so both are checked.
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(shown).getNextStartedActivity();
                }
            }
        }
        View root = shown.getWindow().getDecorView();
        // With no real display, the decor view is measured at an exact size before layout and
        // draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This is relative to the working directory, and target/ must already exist or the stream
        // throws FileNotFoundException.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SHOWN " + shown.getClass().getName() + " -> " + out.getAbsolutePath());
    }
}
