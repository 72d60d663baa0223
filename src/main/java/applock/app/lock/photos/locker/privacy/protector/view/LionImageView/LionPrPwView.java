package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.util.AttributeSet;

import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShader;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShaderConfig;

public class LionPrPwView extends LionLockView {
    /**
     * createPathHelper runs from the superclass constructor, before this initializer, so it sees
     * shape 0. setShape then passes the real shape through initHelper.
     */
    private int shape= 21;

    public LionPrPwView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }


    public LionPrPwView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected LockShader createPathHelper()
    {
        return new LockShaderConfig(this.shape, false);
    }

    public void setShape(Context context, int shape) {
        this.shape = shape;
        this.initHelper(context, shape);
    }
}
