/*
 * Plays the second-step tutorial: a finger repeatedly drags down and then right over a dot grid
 * with wider spacing, and each move is forwarded to the grid so it draws the traced path. It has
 * no overlay screens, so no Handler is needed, and startAnimation and stopAnimation pass straight
 * to the hand view.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import applock.app.lock.photos.locker.privacy.protector.R;

public class AppLockGuide2 extends FrameLayout {

    private AppLockHand2View handView;
    private AppLockGuideView guideView;
    private View root;

    public AppLockGuide2(Context context) {
        super(context);
        init();
    }

    public AppLockGuide2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockGuide2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_lock_step2_guide, this, true);
        root = this;
        handView = (AppLockHand2View) findViewById(R.id.v_finger);
        guideView = (AppLockGuideView) findViewById(R.id.algv);
        // With 22dp spacing, the hand view's 44dp moves span exactly two grid steps.
        guideView.expandSpacing();

        handView.setHandMoveListener(new AppLockHand2View.Hand2MoveListener() {
            @Override
            public void onMove(int downBy, int rightBy) {
                guideView.drawHandPath(downBy, rightBy);
            }
        });
    }

    public void startAnimation() {
        handView.startAnimation();
    }

    public void stopAnimation() {
        handView.stopAnimation();
    }
}
