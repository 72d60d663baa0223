/*
 * Numeric keypad view that collects a PIN of up to eight digits and checks it against a password
 * supplied by a LockStateProvider. onFinishInflate binds ten digit buttons and eight dot
 * indicators from the inflated layout. Each digit tap may vibrate, then inputDigit appends the
 * digit, notifies the PwdListener and redraws the dots through updateDots. Once the entered length
 * equals the stored password's length and the listener reports state 0, the result goes to
 * onPasswordChecked, and a mismatch while the attempt count is zero also fires
 * onMaxAttemptsReached. A zero count also makes dispatchTouchEvent refuse every touch until
 * setMaxUnmatchBoundary raises it.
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

public class LionPwView extends RelativeLayout {
    View backButton;
    private String unlockBtnType;
    private Object background;

    /**
     * Callbacks from inputDigit; getState is asked only when a full-length entry is ready, and
     * only state 0 leads to a comparison.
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
         * Read after every digit; a null return means no comparison happens.
         */
        String getSharedPassword();
        int getLockType();
        /**
         * Read on each digit or delete tap to decide on a single short vibration.
         */
        boolean isVibrateEnabled();
    }

    private PwdListener pwdListener;
    private LockStateProvider lockStateProvider;
    /**
     * Digits typed so far; inputDigit and the delete button change it, setPwdString replaces it,
     * and updateDots derives the filled-dot count from its length.
     */
    private String pwdString = "";
    /**
     * Overwritten with the provider's password on each state-0 comparison, so a value from
     * setMatchString lasts only until the next full-length entry.
     */
    private String matchString = "111111";
    private String confirmPwdString = "";
    /**
     * Remaining-attempts count: at zero dispatchTouchEvent refuses all touches and a mismatch
     * fires onMaxAttemptsReached. This class lowers it nowhere; callers change it through
     * setMaxUnmatchBoundary.
     */
    private int maxUnmatchBoundary = 5;
    private int lockDelay = 22;
    private int type = 0;
    int baseSize = 0;
    private boolean isSetting = true;
    private RelativeLayout[] numberButtons;
    private EditText secretEdit;
    private int maxLength = 8;
    private int minLength = 4;
    private Context context;
    private int extraCount = 0;
    /**
     * Holds nulls until onFinishInflate replaces it, so updateDots can run only after inflation.
     */
    private View[] dotViews = new View[maxLength];

    public LionPwView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }


    public LionPwView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Appends a digit unless eight are already entered, and compares only when the length equals
     * the stored password's. For a stored 1234, typing 1, 2 and 3 just fills dots, and the fourth
     * digit triggers the check. A mismatch leaves pwdString as it is, so a fifth digit makes the
     * length 5, and no later check runs until the caller resets the entry with setPwdString.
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
                    // Rereads the count through the getter; its value does not change here.
                    maxUnmatchBoundary = getMaxUnmatchBoundary();
                    if (maxUnmatchBoundary == 0) {
                        pwdListener.onMaxAttemptsReached();
                    }
                }
            }
        }
    }

    private void init() {

    }

    private String getSharePwd() {
        // Dereferences the provider directly, so a missing provider fails here with a
        // NullPointerException.
        return lockStateProvider.getSharedPassword();
    }

    private int getType() {
        type = lockStateProvider.getLockType();
        return type;
    }

    public void updateDots() {
        // The hidden edit text gets one character per entered digit, cut from a fixed
        // fifteen-character literal; the eight-digit cap in inputDigit keeps the cut in range.
        String dotString = "kanbujianhahaha".substring(0, pwdString.length());
        secretEdit.setText(dotString);
        int length = pwdString.length();
        // Entered positions get the filled drawable and are made visible; the others get the
        // hollow drawable and keep their current visibility.
        for (int i = 0; i < maxLength; i++) {
            if (i < length) {
                dotViews[i].setVisibility(View.VISIBLE);
                dotViews[i].setBackgroundResource(R.drawable.number_background);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.number_hollow_background);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With attempts left, stops ancestors from intercepting the gesture so taps reach the
        // keys; at zero it returns false and the keypad takes no touches.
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
        // The array index equals the digit, which the loop below relies on when it captures i as
        // the digit to enter.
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
        // Every secret_N container holds a child with the same secret_view id, so each lookup goes
        // through its container.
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
                    // The pattern {0, 30} with repeat -1 vibrates once for 30 ms, with no start
                    // delay.
                    if (lockStateProvider.isVibrateEnabled()) {
                        ((Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 30}, -1);
                    }
                    inputDigit(number);
                }
            });
            // An Integer is applied as a drawable resource id and a Bitmap is wrapped in a
            // drawable; any other value keeps the layout's own background.
            if (background instanceof Integer) {
                button.setBackgroundResource((int) background);
            } else if (background instanceof Bitmap) {
                button.setBackground(new BitmapDrawable((Bitmap) background));

            }
        }
        backButton = findViewById(R.id.buttonbackshape_back);

        findViewById(R.id.numlock_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With nothing entered, delete does nothing, not even vibrate.
                if (pwdString != null && pwdString.length() > 0) {
                    if (lockStateProvider.isVibrateEnabled()) {
                        ((Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 30}, -1);
                    }
                    // Removes only the last digit; no comparison runs after a delete.
                    pwdString = new StringBuffer(pwdString).deleteCharAt(pwdString.length() - 1).toString();
                    updateDots();
                }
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
