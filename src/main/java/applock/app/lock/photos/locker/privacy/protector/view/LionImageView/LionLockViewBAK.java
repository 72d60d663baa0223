/*
 * Delegates like the other lock view: a lazily made LockShader handles drawing, measuring and
 * resizing, and every image change is reported to it. createPathHelper is first called from the
 * three-argument constructor through initAttributes, before any subclass field initializers have
 * run. Whatever it returns is kept for the view's life.
 */
package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShader;

/**
 * Hands work to a LockShader in the same way as LionLockView, with the XML (two- and
 * three-argument) constructors only.
 */
public abstract class LionLockViewBAK extends ImageView {
    private int borderColor;
    private LockShader pathHelper;
    private boolean square;
    private Context context;
    private FingerStatus fingerStatus;

    public LionLockViewBAK(Context context, AttributeSet attrs) {

        // Style 0 applies no default style attribute.
        this(context, attrs, 0);

    }


    public LionLockViewBAK(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.borderColor = 0;
        this.fingerStatus = FingerStatus.STATUS_NO_FINGER;
        this.context = context;
        this.initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The shader reads the layout attributes here, on its first use.
        this.getPathHelper().init(context, attrs, defStyle);
    }

    private void setupoutattrs(Context context) {

    }

    protected abstract LockShader createPathHelper();

    public float getBorderAlpha() {
        return this.getPathHelper().getBorderAlpha();
    }

    public int getBorderWidth() {
        return this.getPathHelper().getBorderWidth();
    }

    /**
     * Only one shader is created per view; later calls return the same instance.
     */
    protected LockShader getPathHelper() {
        if (this.pathHelper == null) {
            this.pathHelper = this.createPathHelper();
        }

        return this.pathHelper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When the shader reports it did not draw, plain ImageView drawing is used instead.
        if (!this.getPathHelper().onDraw(canvas, this.square)) {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square shapes take the width for both dimensions
        if (this.getPathHelper().isSquare()) {
            // Reusing the width spec as the height spec makes the view square at the width the
            // spec allows.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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
        // The drawable passed on is the one ImageView now holds, read back with getDrawable.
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
        // For a resource, the shader gets the loaded drawable rather than the id.
        this.getPathHelper().onDrawableChanged(this.getDrawable());
    }

    public void setSquare(boolean square) {
        // The flag lives in the shader, where onMeasure reads it through isSquare.
        this.getPathHelper().setSquare(square);
    }

    static enum FingerStatus {
        STATUS_NO_FINGER,
        STATUS_FINGER_ON,
        STATUS_FINGER_UP
    }
}
