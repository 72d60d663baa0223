package applock.app.lock.photos.locker.privacy.protector.view.theme;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;

/**
 * Default resource ids for the locker screen that subclasses may override. Button text and line colors
 * share the same id, and each getter returns an id, not a resolved resource.
 */
public abstract class ThemeResources {
    public int getButtonBackgrounds(Context context) {
        return R.drawable.locker_number_background;
    }

    public int getButtonTextColors(Context context) {
        return R.color.text_white;
    }

    public int getBackSpaceBackground(Context context) {
        return R.drawable.ic_gf_back_shadow;
    }

    public int getUntouchedIconRes(Context context) {
        return R.drawable.pattern_button_untouched_white_shadow;
    }

    public int getTouchedIconRes(Context context) {
        return R.drawable.pattern_btn_touched_white_shadow;
    }

    public int getLineColorRes(Context context) {
        return R.color.text_white;
    }
}
