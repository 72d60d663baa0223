package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.util.AttributeSet;

import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShader;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShaderConfig;

public class LionPrPwView extends LionLockView {
    /**
     * createPathHelper runs from the superclass constructor, before this initializer, so it sees
     * shapeSize 0. setShapeSize then passes the real size through initHelper.
     */
    private int shapeSize= 21;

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
        return new LockShaderConfig(this.shapeSize, false);
    }

    public void setShapeSize(Context context, int shapeSize) {
        this.shapeSize = shapeSize;
        this.initHelper(context, shapeSize);
    }
}
