package applock.app.lock.photos.locker.privacy.protector;

/**
 * Resource tables the code reads by hand. StyleableAttrs holds the styleable attribute arrays for
 * obtainStyledAttributes; a custom view's switch reads its attributes by their index in the array.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleableAttrs {
        /**
         * Attributes of LionLockViewGroup, sorted as aapt sorts them: lionlock_color_error,
         * lionlock_color_normal, lionlock_color_selected, lionlock_gap, lionlock_grid_size (index 4),
         * lionlock_unmatch_limit (index 5).
         */
        public static final int[] LionLockViewGroup = R.styleable.LionLockViewGroup;

        private StyleableAttrs() {
        }
    }
}
