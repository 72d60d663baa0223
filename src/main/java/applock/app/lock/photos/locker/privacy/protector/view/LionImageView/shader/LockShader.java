package applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Draw helper of LionLockView: clips the view's drawable to a shape (a LionLockView.ShapeType
 * ordinal), fills the shape with the full colour and strokes it with the border. Subclasses give
 * the outline of each shape through buildPath.
 */
public abstract class LockShader {
    protected int shape;
    protected boolean square;
    protected int viewWidth;
    protected int viewHeight;
    protected int borderColor = Color.WHITE;
    protected int borderWidth = 0;
    protected float borderAlpha = 1f;
    protected int fullColor = Color.TRANSPARENT;
    protected Drawable drawable;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    protected LockShader(int shape, boolean square) {
        this.shape = shape;
        this.square = square;
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** Fills path with the outline of shape inside bounds. */
    protected abstract void buildPath(int shape, RectF bounds, Path path);

    /** No attributes of its own: the look is set through the setters. */
    public void init(Context context, AttributeSet attrs, int defStyle) {
    }

    /** Switches to another shape (a LionLockView.ShapeType ordinal). */
    public void setup(Context context, int shape) {
        this.shape = shape;
    }

    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void onDrawableChanged(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Draws fill, clipped drawable and border; false (nothing drawn) before the view has a size.
     * With square (the caller's or this shader's) the shape takes the centred square of the view.
     */
    public boolean onDraw(Canvas canvas, boolean square) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        float inset = borderWidth / 2f;
        if (square || this.square || viewWidth != viewHeight) {
            float side = Math.min(viewWidth, viewHeight);
            float left = (viewWidth - side) / 2f;
            float top = (viewHeight - side) / 2f;
            bounds.set(left + inset, top + inset, left + side - inset, top + side - inset);
        } else {
            bounds.set(inset, inset, viewWidth - inset, viewHeight - inset);
        }
        path.reset();
        buildPath(shape, bounds, path);

        if (Color.alpha(fullColor) != 0) {
            fillPaint.setColor(fullColor);
            canvas.drawPath(path, fillPaint);
        }
        if (drawable != null) {
            int save = canvas.save();
            canvas.clipPath(path);
            drawable.setBounds(0, 0, viewWidth, viewHeight);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setAlpha(Math.round(Color.alpha(borderColor) * borderAlpha));
            canvas.drawPath(path, borderPaint);
        }
        return true;
    }

    public boolean isSquare() {
        return square;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public float getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(float alpha) {
        this.borderAlpha = alpha;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setFullColor(int color) {
        this.fullColor = color;
    }
}
