/*
 * Replaces three ThemeResources lookups with the pattern1 set and leaves every other resource at
 * the base default; none of the methods reads the context.
 */
package applock.app.lock.photos.locker.privacy.protector.view.theme.pattern;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * Pattern style 1 (btn_style_type "lionmobi.ezlocker.unlock_type_pattern1"): the pattern1 cell
 * images and its line colour.
 */
public class PatternStyle1 extends ThemeResources {
    @Override
    public int getUntouchedIconRes(Context context) {
        return R.drawable.pattern1_common;
    }

    @Override
    public int getTouchedIconRes(Context context) {
        return R.drawable.pattern1_select;
    }

    @Override
    public int getLineColorRes(Context context) {
        // Returns a colour resource id, not a colour value, so it has to be resolved before it is
        // used as a paint colour.
        return R.color.unlock_btn_pattern1_common_line;
    }
}
