/*
 * Shows a face-scan unlock screen and reports its result to a listener after a short delay.
 * Callers start the scan with startScanAnimation, then call showSuccess or showFail. Either one
 * pauses the scan, restyles the prompt text and posts message 1 after 500 ms or message 2 after
 * 1000 ms to a Handler whose callback is this view. handleMessage then calls onUnlockSucceeded for
 * 1 or onSwitchToPassword for 2, so setUnlockListener must have been called before either result
 * is shown.
 */
package applock.app.lock.photos.locker.privacy.protector.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

/**
 * Custom Face ID Unlocking Style View
 */

public class FaceIdView extends RelativeLayout implements Handler.Callback {

    private Context context;
    private TextView promptText;
    private ImageView scanImage;
    private ImageView scanBgImage;
    private ObjectAnimator scanAnimator;
    private UnlockListener unlockListener;

    /*
     * Handler that delivers the delayed success / fail results
     * */
    Handler handler = new Handler(this);

    public FaceIdView(Context context) {
        this(context, null);
    }

    public FaceIdView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the child views are found once,
     * before any other method can run.
     */
    public FaceIdView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        /* Initialise the Face ID Rl */
        LayoutInflater.from(context).inflate(R.layout.face_id_view, this, true);

        // These three views are looked up once and reused by every later prompt and animation
        // call.
        promptText = (TextView) findViewById(R.id.fingerprint_prompt_text);
        scanImage = (ImageView) findViewById(R.id.scanning_img);
        scanBgImage = (ImageView) findViewById(R.id.img_scan_bg);
    }

    /*
     * When Scan is Success showing The Message then Send a Handler
     * State of Sending the Handler is: Successfully unlocked the PIN
     * */
    public void showSuccess() {
        promptText.setBackground(getContext().getResources().getDrawable(R.drawable.success_green_prompt_img));
        promptText.setText(R.string.check_success);
        pauseScanAnimation();
        // Message 1 reaches handleMessage after 500 ms and becomes onUnlockSucceeded.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /*
     * When Scan is Failed showing The Message then Send a Handler
     * State of Sending the Handler is: check failed
     * */
    public void showFail() {
        promptText.setBackground(getContext().getResources().getDrawable(R.drawable.fail_red_prompt_img));
        promptText.setText(R.string.check_fail);
        pauseScanAnimation();
        // Message 2 becomes onSwitchToPassword. The 1000 ms delay keeps the fail prompt on screen
        // twice as long as the success prompt.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /*
     * When Scan is Doing showing The Message as doing_face_check
     * */
    public void startScanAnimation() {
        // Before layout, the background's measured height is 0 or its Y is 0, so the scan's end
        // point cannot be computed yet. The same work is then deferred with post until after
        // layout, and it is not checked again when it runs. A background that is laid out at Y 0
        // also takes this path.
        if (scanBgImage.getMeasuredHeight() == 0 || 0 == scanBgImage.getY()) {
            scanBgImage.post(new Runnable() {
                @Override
                public void run() {
                    promptText.setBackground(getContext().getResources().getDrawable(R.drawable.prompt_blue_bg));
                    promptText.setText(R.string.doing_face_check);
                    if (scanAnimator == null) {
                        float from = scanImage.getY();
                        float to = scanBgImage.getY() + scanBgImage.getMeasuredHeight();
                        // The scan line moves down to the background's bottom edge and back. For
                        // example, scanImage at Y 100 over a background at Y 80 with height 400
                        // runs 100→480→100 every 1500 ms, forever. The end points are fixed when
                        // the animator is first created.
                        scanAnimator = ObjectAnimator.ofFloat(scanImage, "Y", from, to, from);
                        scanAnimator.setDuration(1500);
                        scanAnimator.setInterpolator(new LinearInterpolator());
                        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                        scanAnimator.start();
                    } else {
                        // After a pause from showSuccess or showFail, resume continues from the
                        // position where the line stopped.
                        scanAnimator.resume();
                    }
                }
            });
            return;
        }

        promptText.setBackground(getContext().getResources().getDrawable(R.drawable.prompt_blue_bg));
        promptText.setText(R.string.doing_face_check);
        if (scanAnimator == null) {
            float from = scanImage.getY();
            float to = scanBgImage.getY() + scanBgImage.getMeasuredHeight();
            scanAnimator = ObjectAnimator.ofFloat(scanImage, "Y", from, to, from);
            scanAnimator.setDuration(1500);
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scanAnimator.start();
        } else {
            // Same start-or-resume step as in the deferred branch, used when layout is already
            // done.
            scanAnimator.resume();
        }
    }

    /*
     * Scan Animation Has been paused
     * */
    public void pauseScanAnimation() {
        // showSuccess or showFail may come before any scan was started, when scanAnimator is still
        // null.
        if (scanAnimator != null) {
            scanAnimator.pause();
        }
    }

    /*
     * Forwards the delayed result to the unlock listener
     * */
    @Override
    public boolean handleMessage(Message message) {
        // Returning false leaves the message unhandled when the view has no context.
        if (getContext() == null) {
            return false;
        }

        // Any value other than 1 or 2 is ignored but still reported as handled.
        switch (message.what) {
            case 1:
                unlockListener.onUnlockSucceeded();
                break;
            case 2:
                unlockListener.onSwitchToPassword();
                break;
        }
        return true;
    }

    /* Callback for the result of the face check */
    public interface UnlockListener {
        void onUnlockSucceeded();

        void onSwitchToPassword();
    }

    /**
     * The listener is read only when a delayed message arrives, so replacing it in the meantime
     * sends the pending result to the new listener.
     */
    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }
}
