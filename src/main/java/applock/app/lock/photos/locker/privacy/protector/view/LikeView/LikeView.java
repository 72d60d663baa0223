package applock.app.lock.photos.locker.privacy.protector.view.LikeView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Like button: a heart, filled red when checked, a white outline when not. A tap first runs the
 * click listener, which reads isChecked() as the state before the tap, then the view flips its
 * own state with a short pop animation. While the animation runs canToggle() is false and taps
 * change nothing (the listener still runs and checks canToggle()).
 */
public class LikeView extends View {

    private static final int CHECKED_COLOR = 0xFFFF3B5C;
    private static final int UNCHECKED_COLOR = 0xFFFFFFFF;
    private static final long ANIMATION_DURATION = 300;

    private boolean checked = false;
    private boolean animating = false;
    private float scale = 1.0f;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();

    public LikeView(Context context) {
        super(context);
        init();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state at once, without animation. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /** False while the toggle animation runs. */
    public boolean canToggle() {
        return !animating;
    }

    /** Ends a running animation and redraws the current state (e.g. when the screen resumes). */
    public void refresh() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animating = false;
        scale = 1.0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean toggle = canToggle() && isEnabled();
        boolean handled = super.performClick();
        if (toggle) {
            checked = !checked;
            startToggleAnimation();
        }
        return handled;
    }

    private void startToggleAnimation() {
        animating = true;
        animator = ValueAnimator.ofFloat(1.0f, 1.3f, 1.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                scale = 1.0f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        refresh();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height) * 0.8f;
        if (side <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        canvas.save();
        canvas.scale(scale, scale, cx, cy);
        // A heart in a side x side box centred on (cx, cy).
        float left = cx - side / 2;
        float top = cy - side / 2;
        heart.reset();
        heart.moveTo(cx, top + side * 0.95f);
        heart.cubicTo(left - side * 0.1f, top + side * 0.5f, left + side * 0.1f, top - side * 0.1f, cx, top + side * 0.25f);
        heart.cubicTo(left + side * 0.9f, top - side * 0.1f, left + side * 1.1f, top + side * 0.5f, cx, top + side * 0.95f);
        heart.close();
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CHECKED_COLOR);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(UNCHECKED_COLOR);
        }
        canvas.drawPath(heart, paint);
        canvas.restore();
    }
}
