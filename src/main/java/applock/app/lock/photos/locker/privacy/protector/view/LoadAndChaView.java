/*
 * Draws a filled circle, a pie-shaped progress wedge from 0 to 100 percent on top of it, and
 * optionally an X. onSizeChanged derives the radius, the wedge bounds and the center from the view
 * size, and onDraw uses them. setProgress and showCross only store state and invalidate.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;

/**
 * Custom Loading Progress View
 */

public class LoadAndChaView extends View {

    private Paint circlePaint;
    /**
     * Fills the progress wedge.
     */
    private Paint progressPaint;
    /**
     * Draws the X, 1 dp wide.
     */
    private Paint strokePaint;
    private RectF arcRect = new RectF();

    // Default Progress
    private int progress = 0;
    /**
     * Set only in onSizeChanged, so it stays 0 until the view has a size.
     */
    private float radius;
    /**
     * Nothing in this class sets it back to false once showCross has run.
     */
    private boolean showCross = false;
    private int centerX;
    private int centerY;

    public LoadAndChaView(Context context) {
        this(context, null);
    }

    public LoadAndChaView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public LoadAndChaView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getContext().getResources().getColor(R.color.main_title_color));
        circlePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        progressPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(GeneralUtils.dpToPx(getContext(), 1));
        strokePaint.setColor(getContext().getResources().getColor(R.color.main_dark_bg_color));
        strokePaint.setAntiAlias(true);
    }

    /* Draws a cross over the progress circle */
    public void showCross() {
        showCross = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle uses the width for its radius, and the wedge is inset by 5 px inside the same
        // bounds.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        // The sweep starts at 0 degrees, the 3 o'clock position, and grows clockwise by 3.6
        // degrees per percent: 25 gives 90 degrees, 100 gives the full circle. useCenter true
        // makes it a pie slice.
        canvas.drawArc(arcRect, 0, 3.6f * progress, true, progressPaint);

        if (showCross) {
            // Each stroke spans 40% of the radius on each side of the center. With radius 45 at
            // center (50,50) it runs from (32,32) to (68,68), and the second line mirrors it.
            canvas.drawLine(centerX - radius * 0.4f, centerY - radius * 0.4f,
                    centerX + radius * 0.4f, centerY + radius * 0.4f,
                    strokePaint);

            canvas.drawLine(centerX - radius * 0.4f, centerY + radius * 0.4f,
                    centerX + radius * 0.4f, centerY - radius * 0.4f,
                    strokePaint);
        }
    }

    /*
     * All the Progress View Setup
     * */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 5 px margin on each side: w 100 gives radius 45 and a wedge box from 5 to 95.
        radius = (w - 10) / 2f;
        arcRect.set(5, 5, w - 5, h - 5);
        centerX = w / 2;
        centerY = h / 2;
    }

    /* Sets the new progress, clamped to 0..100 */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, not rejected: -3 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > 100) {
            progress = 100;
        }

        this.progress = progress;
        invalidate();
    }
}
