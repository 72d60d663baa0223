/*
 * Numeric PIN keypad like LionPwView, but its back key is a LionPrPwView arrow that shrinks while
 * pressed. onFinishInflate binds ten digit buttons and eight dots. Each digit tap may vibrate and
 * goes through inputDigit, which appends the digit, notifies the PwdListener, redraws through
 * updateDots and compares with the provider's password once the lengths match in listener state 0.
 * updateDots here shows each dot's container rather than the dot and leaves the hidden edit text
 * alone. The back key's touch listener resizes the arrow's container to 90% on press and back on
 * release, and its click listener removes the last digit.
 */
package applock.app.lock.photos.locker.privacy.protector.view.LionImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import applock.app.lock.photos.locker.privacy.protector.R;

public class LionPwView2 extends RelativeLayout {
    /**
     * The arrow drawn inside the back key; its parent is the container that scaleBackButton
     * resizes.
     */
    LionPrPwView backButton;
    private Object background;
    /**
     * Passed to the arrow on both press and release, so the arrow's colour is the same in both
     * states.
     */
    private int fullColor;
    /**
     * Digits typed so far; updateDots reads its length and setPwdString replaces it from outside.
     */
    private String pwdString = "";
    /**
     * Replaced by the provider's password at each state-0 comparison, so a value from
     * setMatchString lasts only until then.
     */
    private String matchString = "111111";
    private String confirmPwdString = "";
    /**
     * Remaining-attempts count: zero blocks all touches in dispatchTouchEvent and makes a mismatch
     * fire onMaxAttemptsReached. It changes only through setMaxUnmatchBoundary.
     */
    private int maxUnmatchBoundary = 5;
    private int lockDelay = 22;
    private int type = 0;
    /**
     * Cached container width that scaleBackButton scales from; 0 means not yet measured.
     */
    int baseSize = 0;
    private boolean isSetting = true;
    private RelativeLayout[] numberButtons;
    private EditText secretEdit;
    private int maxLength = 8;
    private int minLength = 4;
    private Context context;
    private int extraCount = 0;
    /**
     * Nulls until onFinishInflate fills it, so updateDots can run only after inflation.
     */
    private View[] dotViews = new View[maxLength];
    private PwdListener pwdListener;
    private LockStateProvider lockStateProvider;
    private String unlockBtnType;

    /**
     * Callbacks from inputDigit; only state 0 from getState leads to a comparison, and
     * onDigitEntered fires before the dots are redrawn.
     */
    public interface PwdListener {
        void onMaxAttemptsReached();

        void onDigitEntered(int number);

        void onPasswordChecked(boolean matches);

        int getState();
    }

    /**
     * Must be set through setLockStateProvider before any button is tapped, because the click
     * handlers and inputDigit call it unchecked.
     */
    public interface LockStateProvider {
        /**
         * Read after every digit; a null return turns off comparison.
         */
        String getSharedPassword();

        int getLockType();

        /**
         * Checked on every digit or delete tap.
         */
        boolean isVibrateEnabled();
    }

    public LionPwView2(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }


    public LionPwView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Caps entry at eight digits and checks only at equal length. With a stored 5678, the fourth
     * digit triggers onPasswordChecked. After a wrong entry the digits stay, so the length passes
     * 4 and nothing more is checked until setPwdString resets the entry.
     */
    private void inputDigit(int number) {
        if (pwdString != null && pwdString.length() < maxLength) {
            pwdString += number;
            if (pwdListener != null) {
                pwdListener.onDigitEntered(number);
            }
            updateDots();
            String sharedPassword = getSharePwd();
            if (sharedPassword == null || pwdString.length() != sharedPassword.length() || pwdListener == null) {
                return;
            }
            type = pwdListener.getState();
            if (type == 0) {
                matchString = sharedPassword;
                if (pwdString.equals(matchString)) {
                    pwdListener.onPasswordChecked(true);
                } else {
                    pwdListener.onPasswordChecked(false);
                    // Rereads the same count through the getter; nothing is decremented here.
                    maxUnmatchBoundary = getMaxUnmatchBoundary();
                    if (maxUnmatchBoundary == 0) {
                        pwdListener.onMaxAttemptsReached();
                    }
                }
            }
        }
    }

    /**
     * 用于处理点击后按键的变化
     */
    private void scaleBackButton(final LionPrPwView backButton, float scale) {
        // Sets a square of baseSize*scale pixels, truncated; for example, baseSize 100 at 0.9
        // gives 90x90. baseSize is the container's laid-out width, taken before the first resize.
        if (baseSize == 0) {
            // If the container is not laid out yet, the width is 0, the container becomes 0x0, and
            // the lookup is retried on the next call.
            baseSize = ((View) backButton.getParent()).getWidth();
        }
        // The new params replace the container's old ones entirely, so any rules or margins from
        // the layout are dropped and only the centring rule remains.
        RelativeLayout.LayoutParams miniParams = new RelativeLayout.LayoutParams((int) (baseSize * scale), (int) (baseSize * scale));
        miniParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((RelativeLayout) backButton.getParent()).setLayoutParams(miniParams);
    }

    private void init() {

    }

    private String getSharePwd() {
        // Uses the provider without a null check, so it must be set before the first digit.
        return lockStateProvider.getSharedPassword();
    }

    private int getType() {
        type = lockStateProvider.getLockType();
        return type;
    }

    public void updateDots() {
        String dotString = "kanbujianhahaha".substring(0, pwdString.length());
        int length = pwdString.length();
        // Entered positions make the dot's parent visible and use the filled drawable; the rest
        // use the hollow one and keep their current visibility.
        for (int i = 0; i < maxLength; i++) {
            if (i < length) {
                ((View) dotViews[i].getParent()).setVisibility(View.VISIBLE);
                dotViews[i].setBackgroundResource(R.drawable.number_background2);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.number_hollow_background2);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With attempts left, keeps ancestors from stealing the gesture; at zero, returning false
        // refuses every touch.
        if (maxUnmatchBoundary != 0) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    public String getConfirmPwdString() {
        return confirmPwdString;
    }

    public int getMaxUnmatchBoundary() {
        return maxUnmatchBoundary;
    }

    public String getPwdString() {
        return pwdString;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The array index equals the digit, so the loop's captured i is the value entered.
        numberButtons = new RelativeLayout[]{
                (RelativeLayout) findViewById(R.id.numlock_b0),
                (RelativeLayout) findViewById(R.id.numlock_b1),
                (RelativeLayout) findViewById(R.id.numlock_b2),
                (RelativeLayout) findViewById(R.id.numlock_b3),
                (RelativeLayout) findViewById(R.id.numlock_b4),
                (RelativeLayout) findViewById(R.id.numlock_b5),
                (RelativeLayout) findViewById(R.id.numlock_b6),
                (RelativeLayout) findViewById(R.id.numlock_b7),
                (RelativeLayout) findViewById(R.id.numlock_b8),
                (RelativeLayout) findViewById(R.id.numlock_b9)
        };
        // Each secret_N container holds a child with the shared secret_view id, so each lookup
        // goes through its container.
        dotViews = new View[]{
                findViewById(R.id.secret_1).findViewById(R.id.secret_view),
                findViewById(R.id.secret_2).findViewById(R.id.secret_view),
                findViewById(R.id.secret_3).findViewById(R.id.secret_view),
                findViewById(R.id.secret_4).findViewById(R.id.secret_view),
                findViewById(R.id.secret_5).findViewById(R.id.secret_view),
                findViewById(R.id.secret_6).findViewById(R.id.secret_view),
                findViewById(R.id.secret_7).findViewById(R.id.secret_view),
                findViewById(R.id.secret_8).findViewById(R.id.secret_view)
        };
        for (int i = 0; i <= 9; i++) {
            RelativeLayout button = numberButtons[i];
            final int number = i;
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // One 30 ms vibration with no delay; repeat -1 means it plays once.
                    if (lockStateProvider.isVibrateEnabled()) {
                        ((Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 30}, -1);
                    }
                    inputDigit(number);
                }
            });
            // A resource id is applied directly and a Bitmap is wrapped in a drawable; other
            // values keep the layout's background.
            if (background instanceof Integer) {
                button.setBackgroundResource((int) background);
            } else if (background instanceof Bitmap) {
                button.setBackground(new BitmapDrawable((Bitmap) background));

            }
        }
        backButton = (LionPrPwView) findViewById(R.id.buttonbackshape_back);
        // The shape is passed as the ordinal int of the MBACKARR constant.
        backButton.setShape(backButton.getContext(), LionLockView.ShapeType.MBACKARR.ordinal());
        findViewById(R.id.numlock_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With nothing entered, the tap neither vibrates nor changes anything.
                if (pwdString != null && pwdString.length() > 0) {
                    if (lockStateProvider.isVibrateEnabled()) {
                        ((Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 30}, -1);
                    }
                    pwdString = new StringBuffer(pwdString).deleteCharAt(pwdString.length() - 1).toString();
                    updateDots();
                }
            }
        });
        // This runs before the click handling, and returning false leaves the event unconsumed, so
        // the click listener above still deletes a digit.
        findViewById(R.id.numlock_back).setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setFullColor(fullColor);
                        // Shrinks the container to 90% of baseSize while the finger is down, for
                        // example 100 px to 90 px.
                        scaleBackButton(backButton, 0.9f);
                        backButton.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setFullColor(fullColor);
                        // Restores the full baseSize square on release.
                        scaleBackButton(backButton, 1f);
                        backButton.invalidate();
                        break;
                }
                return false;
            }
        });
        secretEdit = (EditText) findViewById(R.id.secret_edit);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBorderWidth(int borderwidth) {

    }

    public void setConfirmPwdString(String confirmPwdString) {
        this.confirmPwdString = confirmPwdString;

    }

    public void setFontColor(int fontcolor) {

    }

    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public void setMatchString(String matchString) {
        this.matchString = matchString;

    }

    public void setMaxUnmatchBoundary(int maxUnmatchBoundary) {
        this.maxUnmatchBoundary = maxUnmatchBoundary;

    }

    public void setUnlockBtnTYpe(String unlockBtnType) {
        this.unlockBtnType = unlockBtnType;
    }

    public void setPwdListener(PwdListener pwdListener) {
        this.pwdListener = pwdListener;
    }

    public void setPwdString(String pwdString) {
        this.pwdString = pwdString;

    }

    public void setLockStateProvider(LockStateProvider lockStateProvider) {
        this.lockStateProvider = lockStateProvider;
    }
}
