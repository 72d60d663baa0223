package applock.app.lock.photos.locker.privacy.protector.view.theme.number;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * PIN keypad style 4 (btn_style_type "lionmobi.ezlocker.unlock_type_number4"): the number4 button
 * images, pressed state included; text and backspace keep the defaults.
 */
public class NumberStyle4 extends ThemeResources {
    @Override
    public int getButtonBackgrounds(Context context) {
        return R.drawable.number4_button_background;
    }
}
