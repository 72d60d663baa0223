/*
 * An ImageView base that hands drawing, measuring, resizing and border settings to a LockShader
 * made by the subclass through createPathHelper. getPathHelper makes that shader lazily on first
 * use, and first use happens inside these constructors, so a subclass's createPathHelper runs
 * before that subclass's own field initializers. Each image setter passes the resulting drawable
 * to the shader so it can redraw the shaped image.
 */
package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShader;

public abstract class LionLockView extends ImageView {
    private int borderColor;
    private LockShader pathHelper;
    private boolean square;
    private Context context;
    private LionLockView.FingerStatus fingerStatus;

    public LionLockView(Context context) {
        super(context);
        this.borderColor = 0;
        this.fingerStatus = FingerStatus.STATUS_NO_FINGER;
        // The one-argument constructor starts with a blank 100 by 100 ARGB bitmap, which already
        // reaches the shader through the overridden setImageBitmap.
        this.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        this.context = context;
        this.initAttributes(context, null, 0);
    }

    public LionLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.borderColor = 0;
        this.fingerStatus = FingerStatus.STATUS_NO_FINGER;
        this.context = context;
        this.initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The shader reads the layout attributes here; attrs is null when called from the
        // one-argument constructor.
        this.getPathHelper().init(context, attrs, defStyle);
    }

    private void setupoutattrs(Context context) {
    }

    protected abstract LockShader createPathHelper();

    /**
     * Lets a caller pass a shape code to the shader after construction, as LionPrPwView.setShape
     * does.
     */
    public void initHelper(Context context, int shape) {
        this.getPathHelper().setup(context, shape);
    }

    public float getBorderAlpha() {
        return this.getPathHelper().getBorderAlpha();
    }

    public int getBorderWidth() {
        return this.getPathHelper().getBorderWidth();
    }

    /**
     * Every delegating method goes through here rather than the field, so the shader exists
     * whichever method runs first.
     */
    protected LockShader getPathHelper() {
        if (this.pathHelper == null) {
            this.pathHelper = this.createPathHelper();
        }

        return this.pathHelper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The shader returns true when it drew the view itself; only on false does ImageView draw
        // normally.
        if (!this.getPathHelper().onDraw(canvas, this.square)) {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square shapes take the width for both dimensions
        if (this.getPathHelper().isSquare()) {
            // For example, a width spec of exactly 300 px is reused as the height spec, giving a
            // 300 by 300 view.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is told the new width and height after the superclass has handled the change.
        this.getPathHelper().onSizeChanged(w, h);
    }

    public void setBorderAlpha(float alpha) {
        this.getPathHelper().setBorderAlpha(alpha);
    }

    public void setBorderColor(int color) {
        this.getPathHelper().setBorderColor(color);
    }

    public void setBorderWidth(int width) {
        this.getPathHelper().setBorderWidth(width);
    }

    public void setFullColor(int color) {
        this.getPathHelper().setFullColor(color);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Passes getDrawable() rather than the argument, so the shader sees the drawable ImageView
        // actually holds.
        this.getPathHelper().onDrawableChanged(this.getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.getPathHelper().onDrawableChanged(this.getDrawable());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // For a resource id this is the drawable ImageView loaded from it, not the id.
        this.getPathHelper().onDrawableChanged(this.getDrawable());
    }

    public void setSquare(boolean square) {
        // The square flag is kept in the shader, and onMeasure reads it back through isSquare.
        this.getPathHelper().setSquare(square);
    }

    public static enum ShapeType {
        CIRCLE,
        LOVE,
        TRIANGLE,
        PRISM,
        RECT01,
        RECT02,
        HEXAGON,
        START,
        FLOWER,
        APPLE,
        PEAR,
        STRAWBERRY01,
        STRAWBERRY02,
        MEDIA,
        CLOCK,
        CROWN,
        MICKEY,
        DOLAAMENG,
        KITTY,
        FISH,
        ROBOT,
        CRAB,
        LEAF,
        BACKARR,
        MBACKARR,
        CIRCLE2,
        RECT03,
        RECT04
    }

    static enum FingerStatus {
        STATUS_NO_FINGER,
        STATUS_FINGER_ON,
        STATUS_FINGER_UP
    }
}
