/*
 * Plays the first-step lock tutorial: a looping finger animation, a dot grid that traces the
 * finger's path, and two overlay screens shown at set moments. The hand view's callbacks arrive on
 * its animation thread. Press, release and finish are turned into Handler messages, so the overlay
 * visibility changes run on the thread whose Looper built this view. Move events go straight to
 * the grid view, which posts its own redraw. startAnimation begins the loop after a delay and
 * stopAnimation asks the hand view to end it.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

public class AppLockGuide extends FrameLayout implements Handler.Callback {

    /**
     * Bound to the Looper of the thread that constructs the view; message codes 0 to 3 are acted
     * on in handleMessage below.
     */
    private Handler handler = new Handler(this);
    private AppLockHandView handView;
    private AppLockGuideView guideView;
    private View root;
    private View screen2;
    private View screen3;
    private View screen1;

    public AppLockGuide(Context context) {
        super(context);
        init();
    }

    public AppLockGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_lock_guide_layout, this, true);
        root = this;
        handView = (AppLockHandView) findViewById(R.id.v_finger);
        guideView = (AppLockGuideView) findViewById(R.id.algv);
        screen1 = findViewById(R.id.screen1);
        screen2 = findViewById(R.id.screen2);
        screen3 = findViewById(R.id.screen3);

        handView.setHandMoveListener(new AppLockHandView.HandMoveListener() {
            @Override
            public void onPress() {
                // Posted rather than done here because this callback runs on the hand view's
                // animation thread, not the UI thread.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onMove(int downBy, int rightBy) {
                guideView.drawHandPath(downBy, rightBy);
            }

            @Override
            public void onRelease() {
                // Screen3 appears 200 ms after the finger lifts, not at the same moment.
                handler.sendEmptyMessageDelayed(2, 200);
            }

            @Override
            public void onFinish() {
                // Besides hiding both screens, drawHandPath(0, 0) collapses the trail to zero
                // length at the top-left dot, so the next cycle starts with no line.
                handler.sendEmptyMessage(3);
                guideView.drawHandPath(0, 0);
            }
        });
    }

    public void startAnimation() {
        // Keeps the finger still for 1500 ms before its first move.
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    public void stopAnimation() {
        handView.stopAnimation();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                handView.startAnimation();
                break;
            case 1:
                screen2.setVisibility(View.VISIBLE);
                break;
            case 2:
                screen3.setVisibility(View.VISIBLE);
                break;
            case 3:
                screen2.setVisibility(View.INVISIBLE);
                screen3.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    public void setIcon(Drawable drawable) {
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_app_icons);
        // Clears the icon that setIcons put in the background of child 3, the fourth icon in the
        // row, and of head_select_app, so only the image set below shows. A null drawable falls
        // back to the platform default app icon.
        ll.getChildAt(3).setBackground(null);
        screen2.findViewById(R.id.head_select_app).setBackground(null);
        if (drawable != null) {
            ((ImageView)ll.getChildAt(3)).setImageDrawable(drawable.mutate());
            ((ImageView)screen2.findViewById(R.id.head_select_app)).setImageDrawable(drawable.mutate());
        } else {
            ((ImageView)ll.getChildAt(3)).setImageResource(android.R.drawable.sym_def_app_icon);
            ((ImageView)screen2.findViewById(R.id.head_select_app)).setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }

    public void setIcons(String[] packageNames) {
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_app_icons);
        for (int i = 0; i < 4; i++){
            // packageNames must hold at least four entries; each of the first four row children
            // gets that app's icon as its background.
            ll.getChildAt(i).setBackground(AppUtils.getAppIcon(getContext(), packageNames[i]));
        }
        // head_select_app reuses the fourth icon's drawable, the same slot that setIcon later
        // replaces. The guide only becomes visible once the icons are in place.
        screen2.findViewById(R.id.head_select_app).setBackground(ll.getChildAt(3).getBackground());
        this.setVisibility(VISIBLE);
    }

}
