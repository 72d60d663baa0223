/*
 * A RelativeLayout subclass with no added behaviour; the two-argument XML inflation constructor
 * delegates with default style 0.
 */
package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout.
 */
public class LionPwViewShadow extends RelativeLayout{
    public LionPwViewShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LionPwViewShadow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
