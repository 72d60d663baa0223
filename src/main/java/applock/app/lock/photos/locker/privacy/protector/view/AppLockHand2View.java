/*
 * Animates a finger icon for the second-step tutorial on its own thread: the finger presses, drags
 * straight down, drags right, lifts and jumps back to the start, over and over. During each drag
 * the thread moves handX or handY by 3px every 10 ms and calls postInvalidate. onDraw, on the UI
 * thread, then paints the normal or pressed bitmap at that spot. Distances travelled are reported
 * through Hand2MoveListener, which the guide forwards to the dot grid. stopAnimation sets a flag
 * that the loop checks only at the start of each cycle.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

public class AppLockHand2View extends View {

    private Paint bitmapPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Makes startAnimation start the thread at most once.
     */
    private boolean started = false;
    /**
     * Volatile because it is written on the caller's thread and read on the animation thread.
     */
    private volatile boolean stopped = false;

    private Bitmap sourceBitmap;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private int padding;
    private int handY;
    private int handX;
    private int startY;
    private int startX;
    private int endY;
    private int endX;
    /**
     * Starts true, so any frame drawn before the animation begins shows the pressed bitmap.
     */
    private boolean pressed = true;
    private int baseX;
    private int handSize;

    private Hand2MoveListener handMoveListener;

    public AppLockHand2View(Context context) {
        super(context);
        init();
    }

    public AppLockHand2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockHand2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Scales the bitmap uniformly; returns null if scaling fails.
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        Bitmap newBM = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);

            // Any Throwable here, OutOfMemoryError included, is swallowed, leaving newBM null.
            newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (Throwable e) {

        }
        return newBM;
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor((0x88FFFFFF));
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_finger);
        // The ratio is the target size in pixels divided by 136; the pressed frame is 22dp against
        // 24dp for the normal one, so a press looks like a slight shrink.
        normalBitmap = scaleBitmap(sourceBitmap, AppUtils.dpToPxFloat(getContext(), 24) / 136);
        pressedBitmap = scaleBitmap(sourceBitmap, AppUtils.dpToPxFloat(getContext(), 22) / 136);

        padding = AppUtils.dpToPx(getContext(), 8);
        startX = AppUtils.dpToPx(getContext(), 4);
        startY = AppUtils.dpToPx(getContext(), 8);
        // baseX equals startX, so the second onMove value is the distance moved right.
        baseX = AppUtils.dpToPx(getContext(), 4);
        // startY 8dp to endY 52dp and startX 4dp to endX 48dp are both 44dp, two steps on the 22dp
        // grid the second guide sets.
        endY = AppUtils.dpToPx(getContext(), 52);
        endX = AppUtils.dpToPx(getContext(), 48);
        handSize = AppUtils.dpToPx(getContext(), 52);

        handX = startX;
        handY = startY;
    }

    public void startAnimation() {
        // Ignored once started is set. After stopAnimation the view cannot animate again, because
        // a Thread runs only once.
        if (!started) {
            started = true;
            animationThread.start();
        }
    }

    // Repeats the press-and-drag gesture until stopAnimation() is called.
    Thread animationThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // One cycle is 300 ms lifted, 50 ms pressed, the down drag, the right drag, a 150 ms
            // hold, 300 ms lifted, then a reset. An interrupt is only logged and the step goes on,
            // so only the stopped flag ends the thread, and only after the current cycle has
            // finished.
            while (!stopped) {
                pressed = false;
                postInvalidate();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pressed = true;
                postInvalidate();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while(true) {
                    try {
                        Thread.sleep(10);
                        // For example, with startY 16 and endY 104, handY steps 19, 22 and so on
                        // up to 106, which is 30 steps or about 300 ms, then it is set to 104.
                        // That clamped frame is drawn by the right drag's first postInvalidate.
                        handY = handY + 3;
                        if (handMoveListener != null) {
                            // Reported before clamping, so the last value can exceed endY - startY
                            // by up to 2px.
                            handMoveListener.onMove(handY - startY, 0);
                        }
                        if (handY < endY) {
                            postInvalidate();
                        } else {
                            handY = endY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                while(true) {
                    try {
                        Thread.sleep(10);
                        handX = handX + 3;
                        if (handMoveListener != null) {
                            // handY stays at endY in this loop, so downBy is fixed at endY -
                            // startY while rightBy grows.
                            handMoveListener.onMove(handY - startY, handX - baseX);
                        }
                        if (handX < endX) {
                            postInvalidate();
                        } else {
                            handX = endX;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pressed = false;
                postInvalidate();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reset with no redraw; the next cycle's first postInvalidate shows the finger
                // back at the start.
                handX = startX;
                handY = startY;
            }
        }
    });

    public void stopAnimation() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pressed true shows the smaller pressed frame.
        if (pressed) {
            canvas.drawBitmap(pressedBitmap, handX, handY, bitmapPaint);
        } else {
            canvas.drawBitmap(normalBitmap, handX, handY, bitmapPaint);
        }
    }

    public void setHandMoveListener(Hand2MoveListener listener) {
        this.handMoveListener = listener;
    }

    public interface Hand2MoveListener{
        void onMove(int downBy, int rightBy);
    }
}
