package applock.app.lock.photos.locker.privacy.protector.view.theme.pattern;

import applock.app.lock.photos.locker.privacy.protector.view.theme.ThemeResources;

/**
 * Default pattern style ("lionmobi.ezlocker.unlock_type_pattern_normal" or unset): every
 * resource is the ThemeResources default (white shadowed cells, white line).
 */
public class PatternStyleDefault extends ThemeResources {
}
