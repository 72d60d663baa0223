package applock.app.lock.photos.locker.privacy.protector.view.theme.number;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * PIN keypad style 2 (btn_style_type "lionmobi.ezlocker.unlock_type_number2"): the number2 button
 * images, pressed state included; text and backspace keep the defaults.
 */
public class NumberStyle2 extends ThemeResources {
    @Override
    public int getButtonBackgrounds(Context context) {
        return R.drawable.number2_button_background;
    }
}
