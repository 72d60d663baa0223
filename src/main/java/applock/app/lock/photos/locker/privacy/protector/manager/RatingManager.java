/*
 * Holds a lazily created shared instance that shows the rating dialog fragment on a given
 * activity.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.support.v7.app.AppCompatActivity;

import applock.app.lock.photos.locker.privacy.protector.view.dialog.RatingFragment;

public class RatingManager {
    private static RatingManager instance;

    private RatingManager() {}

    public static RatingManager getInstance() {
        if (instance == null) {
            instance = new RatingManager();
        }
        return instance;
    }

    /**
     * Nothing is shown for a null or finishing activity. Exceptions from show are printed, not
     * rethrown.
     */
    public void showRatingDialog(AppCompatActivity activity) {
        RatingFragment fragment = RatingFragment.newInstance();
        if (activity != null && !activity.isFinishing()) {
            try {
                fragment.show(activity.getSupportFragmentManager(), "tag_rating_dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
