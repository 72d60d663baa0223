/*
 * Animates a finger icon for the first-step tutorial on its own thread in a fixed cycle: rise, a
 * tap with a pulsing dot, a diagonal slide, a press, a drag down and then right, a lift, a slide
 * to the bottom, then a reset. The thread changes handX, handY, pressed, showDot and pressedBitmap
 * and calls postInvalidate. onDraw, on the UI thread, paints the bitmap that matches pressed, plus
 * the dot. HandMoveListener gets onPress before the slide, onMove during both drags, onRelease
 * after the lift and onFinish at the end of the cycle. The guide turns these into screen changes
 * and trail updates. All positions are dp values converted to pixels once in init.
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

public class AppLockHandView extends View {

    private Paint bitmapPaint = new Paint();
    private Paint dotPaint = new Paint();
    private boolean pressed = true;

    private Bitmap sourceBitmap;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private int initialX;
    private int initialY;
    private int handX;
    private int handY;
    /**
     * Slope that keeps the slide on a straight line. With liftY 100dp, pressY 70dp, restX 64dp and
     * minX 28dp it is 30/36, about 0.83px up for each pixel left.
     */
    float speedRatio;
    private int restX;
    private int liftY;
    private int minX;
    private int pressY;
    private int dragOriginX;
    private int releaseY;
    private int releaseX;
    private int guideX;
    private int guideY;
    /**
     * Set during the second half of the tap, so the translucent dot appears as the finger springs
     * back up.
     */
    private boolean showDot = false;
    private int dotX;
    private int dotY;
    private int dotRadius;
    private int finalY;

    private HandMoveListener handMoveListener;

    public AppLockHandView(Context context) {
        super(context);
        init();
    }

    public AppLockHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Scales the bitmap uniformly; returns null if scaling fails.
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        Bitmap newBM = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);

            newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (Throwable e) {

        }
        return newBM;
    }

    private void init() {
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor((0x88FFFFFF));
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_finger);
        normalBitmap = scaleBitmap(sourceBitmap, AppUtils.dpToPxFloat(getContext(), 24) / 136);
        // pressedBitmap starts at 20dp, is rebuilt at several sizes during each tap, and is left
        // at 22dp after it.
        pressedBitmap = scaleBitmap(sourceBitmap, AppUtils.dpToPxFloat(getContext(), 20) / 136);
        dotRadius = AppUtils.dpToPx(getContext(), 8);
        initialX = AppUtils.dpToPx(getContext(), 64);
        initialY = AppUtils.dpToPx(getContext(), 152);
        // restX equals initialX, and the rise changes only handY, so the slide starts where the
        // finger ended its rise, at x 64dp.
        restX = initialX;
        liftY = AppUtils.dpToPx(getContext(), 100);
        minX = AppUtils.dpToPx(getContext(), 28);
        pressY = AppUtils.dpToPx(getContext(), 70);
        // dragOriginX equals minX, where the slide ends, so rightBy is the distance dragged right.
        dragOriginX = AppUtils.dpToPx(getContext(), 28);
        releaseY = AppUtils.dpToPx(getContext(), 98);
        releaseX = AppUtils.dpToPx(getContext(), 58);
        guideX = AppUtils.dpToPx(getContext(), 92);
        guideY = AppUtils.dpToPx(getContext(), 58);
        // finalY equals initialY, so the finger ends at the height it started from, though at
        // releaseX rather than initialX; the reset then moves it back.
        finalY = AppUtils.dpToPx(getContext(), 152);

        speedRatio = (float) (liftY - pressY)/ (float) (restX - minX);
        handX = initialX;
        handY = initialY;
        dotX = AppUtils.dpToPx(getContext(), 74);
        dotY = AppUtils.dpToPx(getContext(), 107);
    }

    public void startAnimation() {
        animationThread.start();
    }

    // Plays the tap-then-draw gesture in a loop until stopAnimation() is called.
    Thread animationThread = new Thread(new Runnable() {
        @Override
        public void run() {

            // Every inner loop also checks running, so after stopAnimation the current movement
            // stops at once. The fixed sleeps and listener callbacks left in the cycle still run
            // before the thread exits.
            while(running) {
                pressed = false;

                while(running) {
                    try {
                        Thread.sleep(10);
                        if (handY > liftY) {
                            // Rises 3px every 10 ms from initialY 152dp to liftY 100dp, shown with
                            // the normal bitmap.
                            handY = handY - 3;
                            postInvalidate();
                        } else {
                            handY = liftY;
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

                pressed = true;
                // Tap down: the pressed bitmap shrinks from 23dp to 20dp over four 30 ms frames,
                // with each frame a newly scaled bitmap.
                for (int i = 23; i >= 20; i--) {
                    pressedBitmap = scaleBitmap(sourceBitmap, (float) AppUtils.dpToPx(getContext(), i) / (float) 136);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                showDot = true;
                // Tap up: the bitmap regrows through 21, 22 and 23dp while the dot at (74dp,
                // 107dp) is shown.
                for (int i = 21; i <= 23; i++) {
                    pressedBitmap = scaleBitmap(sourceBitmap, (float) AppUtils.dpToPx(getContext(), i) / (float) 136);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                showDot = false;

                // Restores the 22dp size used for the later press and drag.
                pressedBitmap = scaleBitmap(sourceBitmap, (float) AppUtils.dpToPx(getContext(), 22) / (float) 136);

                pressed = false;
                postInvalidate();

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (handMoveListener != null) {
                    // Tells the guide to show its second screen before the slide begins.
                    handMoveListener.onPress();
                }

                while(running) {
                    try {
                        Thread.sleep(10);
                        handX = handX - 2;
                        // Linear path from (restX, liftY) to (minX, pressY), moving 2px left every
                        // 10 ms. When handX is halfway, at 46dp, handY is 100 - 18 x 0.83, about
                        // 85dp. The clamp below puts the end exactly on (minX, pressY), which the
                        // stepped and truncated values can miss.
                        handY = liftY - (int) ((restX - handX) * speedRatio);
                        if (handX > minX) {
                            postInvalidate();
                        } else {
                            handX = minX;
                            handY = pressY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(150);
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

                while(running) {
                    try {
                        Thread.sleep(10);
                        // Drag down from pressY 70dp to releaseY 98dp, 28dp or two steps of the
                        // 14dp grid. downBy is reported before clamping, so its last value can
                        // pass releaseY - pressY by up to 2px.
                        handY = handY + 3;
                        if (handMoveListener != null) {
                            handMoveListener.onMove(handY - pressY, 0);
                        }
                        if (handY < releaseY) {
                            postInvalidate();
                        } else {
                            handY = releaseY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                while(running) {
                    try {
                        Thread.sleep(10);
                        handX = handX + 3;
                        if (handMoveListener != null) {
                            // Drag right from minX 28dp toward releaseX 58dp, a 30dp move, while
                            // downBy stays at releaseY - pressY.
                            handMoveListener.onMove(handY - pressY, handX - dragOriginX);
                        }
                        if (handX < releaseX) {
                            postInvalidate();
                        } else {
                            handX = releaseX;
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
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (handMoveListener != null) {
                    // Reported 50 ms after the lift frame; the guide shows its third screen a
                    // further 200 ms later.
                    handMoveListener.onRelease();
                }

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                while (running) {
                    try {
                        Thread.sleep(10);
                        handY = handY + 3;
                        // Slides down to finalY 152dp. This loop also redraws on the clamped
                        // frame, so the finger is shown at its end point during the 500 ms pause.
                        if (handY < finalY) {
                            postInvalidate();
                        } else {
                            handY = finalY;
                            postInvalidate();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (handMoveListener != null) {
                    // The guide hides its screens and clears the trail here, and then the position
                    // resets for the next cycle.
                    handMoveListener.onFinish();
                }
                handX = initialX;
                handY = initialY;
            }
        }
    });

    /**
     * Initialised after animationThread is built, but only read once the thread has started, when
     * construction has finished.
     */
    volatile boolean running = true;

    public void stopAnimation() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            if (pressedBitmap != null) {
                // scaleBitmap can return null, so a frame whose bitmap failed to scale is skipped
                // rather than drawn.
                canvas.drawBitmap(pressedBitmap, handX, handY, bitmapPaint);
            }
        } else {
            if (normalBitmap != null) {
                canvas.drawBitmap(normalBitmap, handX, handY, bitmapPaint);
            }
        }
        if (showDot) {
            // Translucent white with an 8dp radius, drawn over the finger.
            canvas.drawCircle(dotX, dotY, dotRadius, dotPaint);
        }
    }

    public void setHandMoveListener(HandMoveListener listener) {
        this.handMoveListener = listener;
    }

    public interface HandMoveListener{
        void onPress();
        void onMove(int downBy, int rightBy);
        void onRelease();
        void onFinish();
    }
}
