package applock.app.lock.photos.locker.privacy.protector.view.theme.number;

import android.content.Context;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * PIN keypad style 1 (btn_style_type "lionmobi.ezlocker.unlock_type_number1"): the number1 button
 * images, pressed state included; text and backspace keep the defaults.
 */
public class NumberStyle1 extends ThemeResources {
    @Override
    public int getButtonBackgrounds(Context context) {
        return R.drawable.number1_button_background;
    }
}
