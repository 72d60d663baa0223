/*
 * Checks that LoadingView's stopAnimation holds. The first draw starts the dots' animator, and
 * drawing again after the stop must not start it again.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void stoppedDotsStayStoppedWhenTheViewIsDrawnAgain() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 120, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The animator is a private field and is read by reflection.
        ValueAnimator animator = ReflectionHelpers.getField(view, "animator");
        assertTrue(animator.isRunning());
        view.stopAnimation();
        view.draw(canvas);
        // isStarted is false, so the second draw did not restart it, not merely paused it.
        assertFalse(animator.isStarted());
    }
}
