/*
 * Draws a 3x3 grid of white dots centred in the view, spacing apart, plus a stroked L-shaped trail
 * that starts at the top-left dot. The hand views report how far the finger has moved down and
 * right. The guides pass those offsets to drawHandPath, which rebuilds the trail, and onDraw
 * paints the dots and then the latest trail. The centre is set in onSizeChanged, so the layout
 * only comes out right once the view has been measured.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

public class AppLockGuideView extends View{

    /**
     * These defaults are replaced in initPaints by dp-based sizes: a 4dp radius and 14dp spacing.
     */
    private int dotRadius = 8;
    private int spacing = 40;
    private Paint strokePaint;
    private Paint fillPaint;
    private int margin;
    private volatile Path path;
    /**
     * Zero until the first onSizeChanged, so anything drawn before layout sits around the view's
     * top-left corner.
     */
    int centerX;
    int centerY;

    public AppLockGuideView(Context context) {
        super(context);
        initPaints();
    }

    public AppLockGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AppLockGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        margin = AppUtils.dpToPx(getContext(), 1);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 2));
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        dotRadius = AppUtils.dpToPx(getContext(), 4);
        spacing = AppUtils.dpToPx(getContext(), 14);
    }

    public void expandSpacing() {
        // The grid is redrawn with the new value, but a trail already built keeps its old start
        // point until the next drawHandPath.
        spacing = AppUtils.dpToPx(getContext(), 22);
        invalidate();
    }

    // Draws an L-shaped path from the top-left dot: down by the first value, then right by the second.
    public void drawHandPath(int downBy, int rightBy) {
        // Each call replaces the trail. For example, with spacing 28, drawHandPath(28, 28) runs
        // from the top-left dot to the middle-left dot, then to the centre.
        // Built whole before it is published, as onDraw may run meanwhile on the UI thread.
        Path trail = new Path();
        trail.moveTo(centerX - spacing, centerY - spacing);
        trail.lineTo(centerX - spacing, centerY - spacing + downBy);
        trail.lineTo(centerX - spacing + rightBy, centerY - spacing + downBy);
        path = trail;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nine dots, at the centre and at every mix of minus, zero or plus spacing on each axis.
        // For example, with centre (100, 100) and spacing 28, the corner dots sit at 72 and 128 on
        // each axis.
        canvas.drawCircle(centerX, centerY, dotRadius, fillPaint);
        canvas.drawCircle(centerX - spacing, centerY, dotRadius, fillPaint);
        canvas.drawCircle(centerX - spacing, centerY - spacing, dotRadius, fillPaint);
        canvas.drawCircle(centerX, centerY - spacing, dotRadius, fillPaint);
        canvas.drawCircle(centerX - spacing, centerY + spacing, dotRadius, fillPaint);
        canvas.drawCircle(centerX, centerY + spacing, dotRadius, fillPaint);
        canvas.drawCircle(centerX + spacing, centerY + spacing, dotRadius, fillPaint);
        canvas.drawCircle(centerX + spacing, centerY, dotRadius, fillPaint);
        canvas.drawCircle(centerX + spacing, centerY - spacing, dotRadius, fillPaint);
        if (path != null) {
            // Drawn after the dots so the line lies on top of them.
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a view 201px wide gives centerX 100.
        centerX = w / 2;
        centerY = h/ 2;
    }
}
