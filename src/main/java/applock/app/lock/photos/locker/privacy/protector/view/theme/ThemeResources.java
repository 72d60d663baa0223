package applock.app.lock.photos.locker.privacy.protector.view.theme;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;

/**
 * Default resource ids for the locker screen that subclasses may override. Text and label colors
 * share the same id, and each getter returns an id, not a resolved resource.
 */
public abstract class ThemeResources {
    public int getLockerBackground(Context context) {
        return R.drawable.locker_number_background;
    }

    public int getTextColor(Context context) {
        return R.color.text_white;
    }

    public int getBackShadow(Context context) {
        return R.drawable.ic_gf_back_shadow;
    }

    public int getUntouchedButtonShadow(Context context) {
        return R.drawable.pattern_button_untouched_white_shadow;
    }

    public int getTouchedButtonShadow(Context context) {
        return R.drawable.pattern_btn_touched_white_shadow;
    }

    public int getLabelColor(Context context) {
        return R.color.text_white;
    }
}
