package applock.app.lock.photos.locker.privacy.protector.view.theme.number;

import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * Default PIN keypad style ("lionmobi.ezlocker.unlock_type_number_normal" or unset): every
 * resource is the ThemeResources default (locker_number_background buttons, white text,
 * ic_gf_back_shadow backspace).
 */
public class NumberStyleDefault extends ThemeResources {
}
