/*
 * Draws three dots along the bottom of the view, with one dot at a time bouncing to the top and
 * back, in turn left, middle, right. onDraw recomputes the dot positions from the current size and
 * creates a repeating ValueAnimator on the first draw, starting it only once. Each animator update
 * stores the bouncing dot's Y and invalidates, and each repeat advances frame modulo 3 to pick the
 * next dot. stopAnimation cancels the animator.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

/**
 * Custom Animation Loading View with three bouncing dots
 */

public class LoadingView extends View {
    private final int colorFirst = Color.parseColor("#00C37C");
    private final int colorOthers = Color.parseColor("#00C37C");
    /**
     * X values are the left edges of each dot's box, and baseY is the resting top edge; drawing
     * adds dotRadius to get the centers.
     */
    private int baseY, startX, midX, endX, dotRadius;
    private Paint paint;
    private boolean started = false;
    /**
     * Index of the bouncing dot: 0 left, 1 middle, 2 right.
     */
    private int frame = 0;
    /**
     * Top edge of the bouncing dot, taken from the animator. It is 0 until the first update, so
     * the dot starts at the top.
     */
    private float bounceYValue = 0f;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;

    public LoadingView(Context context) {
        super(context);
        initPaint();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /*
     * Paint for loading Bar
     * */
    private void initPaint() {
        // Radius of 4 dp, converted once to pixels.
        dotRadius = AppUtils.dpToPx(getContext(), 4);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    /*
     * Stops the Loading View Animation
     * */
    public void stopAnimation() {
        // Only a running animator is cancelled, and any exception from cancel is swallowed.
        if (animator != null && animator.isRunning()) {
            try {
                animator.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Resting dots touch the bottom edge: height 40 and radius 8 give baseY 24, center 32,
        // bottom 40.
        baseY = viewHeight - dotRadius * 2;
        startX = 0;
        // Width 100 and radius 8 give midX 42 (center 50) and endX 84 (center 92).
        midX = viewWidth / 2 - dotRadius;
        endX = viewWidth - dotRadius * 2;
        if (animator == null) {
            // The bounce range uses baseY from the first draw, so a later change of height does
            // not update it.
            animator = ValueAnimator.ofFloat(baseY, 0, baseY);
            animator.setDuration(400);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addListener(repeatListener);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceYValue = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Started once only, so after stopAnimation a later draw does not start it again.
        if (!started) {
            started = true;
            animator.start();
        }
        if (frame == 0) {
            paint.setColor(colorFirst);
            canvas.drawCircle(startX + dotRadius, bounceYValue + dotRadius, dotRadius, paint);
            paint.setColor(colorOthers);
            canvas.drawCircle(midX + dotRadius, baseY + dotRadius, dotRadius, paint);
            canvas.drawCircle(endX + dotRadius, baseY + dotRadius, dotRadius, paint);
        } else if (frame == 1) {
            paint.setColor(colorFirst);
            canvas.drawCircle(midX + dotRadius, bounceYValue + dotRadius, dotRadius, paint);
            paint.setColor(colorOthers);
            canvas.drawCircle(startX + dotRadius, baseY + dotRadius, dotRadius, paint);
            canvas.drawCircle(endX + dotRadius, baseY + dotRadius, dotRadius, paint);
        } else if (frame == 2) {
            paint.setColor(colorFirst);
            canvas.drawCircle(endX + dotRadius, bounceYValue + dotRadius, dotRadius, paint);
            paint.setColor(colorOthers);
            canvas.drawCircle(startX + dotRadius, baseY + dotRadius, dotRadius, paint);
            canvas.drawCircle(midX + dotRadius, baseY + dotRadius, dotRadius, paint);
        }
    }

    /* Moves the bounce to the next dot on every repeat */
    private Animator.AnimatorListener repeatListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Wraps 0→1→2→0, so each 400 ms cycle bounces the next dot.
            frame++;
            frame = frame % 3;
        }
    };
}
