package applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader;

import android.content.Context;
import android.widget.ImageView;

/**
 * One cell image of LionLockViewGroup's pattern grid; a plain ImageView the grid fills with its
 * default, selected or error image.
 */
public class LockImageView extends ImageView {

    public LockImageView(Context context) {
        super(context);
    }
}
