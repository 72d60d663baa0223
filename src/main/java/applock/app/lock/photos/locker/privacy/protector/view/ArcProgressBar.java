/*
 * Draws a thin ring outline that fills clockwise from the top as progress goes from 0 to 100.
 * onSizeChanged fits the arc's bounds to the view, and setProgress stores the value and redraws.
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

public class ArcProgressBar extends View {

    private float left;
    private float right;
    private float top;
    private float bottom;
    private float progress = 0.0f;
    private final float maxProgress = 100;
    private RectF arcBounds = new RectF();
    private float strokeWidth = 0.0f;
    private Paint paint = new Paint();

    public ArcProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(GeneralUtils.dpToPx(getContext(), 2));
        paint.setColor(getContext().getResources().getColor(R.color.text_black3));
        paint.setAntiAlias(true);
        // Read back after it is set, so the inset in onSizeChanged matches the width actually
        // drawn.
        strokeWidth = paint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 25 gives a 90 degree sweep, for example. The -90 start is 12 o'clock, since the
        // canvas measures angles clockwise from 3 o'clock. Progress is not clamped, and sweeps of
        // 360 or more draw the whole circle.
        float angle = 360.0f * progress / maxProgress;
        canvas.drawArc(arcBounds, -90.0f, angle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by half the stroke width so the stroke stays inside the view: with a 4px stroke in
        // a 100px view, the bounds run from 2 to 98.
        left = 0.0f + (strokeWidth / 2.0f);
        top = 0.0f + (strokeWidth / 2.0f);
        right = w - (strokeWidth / 2.0f);
        bottom = h - (strokeWidth / 2.0f);
        arcBounds.set(left, top, right, bottom);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
