/*
 * A CardView whose width follows the height offered by the parent at a 9:16 ratio. It reports both
 * sizes to an optional listener on every measure pass.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom Card View which handles the size of the Card
 */

public class W9H16CardView extends CardView {

    private SizeChangeListener sizeChangeListener;

    public W9H16CardView(Context context) {
        super(context);
    }

    public W9H16CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W9H16CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /* Width follows the height at a 9:16 ratio */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int layoutModeW = View.MeasureSpec.getMode(widthMeasureSpec);
        int layoutModeH = View.MeasureSpec.getMode(heightMeasureSpec);
        int sizeW = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = View.MeasureSpec.getSize(heightMeasureSpec);
        // Integer division rounds down and then 1 is added: sizeH 1600 gives 900 + 1 = 901, and
        // sizeH 100 gives 56 + 1 = 57.
        int finalW = sizeH * 9 / 16 + 1;
        setMeasuredDimension(finalW, sizeH);
        // Keeps the parent's width mode but replaces the width size, and passes the height spec
        // through unchanged. super.onMeasure then sets the measured size again, so the final size
        // comes from these specs.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalW, layoutModeW);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs on every measure pass, which may happen several times per layout. It reports sizeH
        // from the spec, not the final measured height.
        if (sizeChangeListener != null) {
            sizeChangeListener.onHeightChanged(sizeH);
            sizeChangeListener.onWidthChanged(finalW);
        }
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public interface SizeChangeListener {
        void onWidthChanged(int width);

        void onHeightChanged(int height);
    }
}
