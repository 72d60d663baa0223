/*
 * Builds the keypad in code from the key table: one weighted row per table row, plus a hidden
 * extra row. It keeps references to the buttons so the later setters can restyle, enable or
 * disable them. Digit, backspace and extra buttons route taps through private handlers. These
 * update the shared input buffer first and then call the listener, skipping the call when no
 * listener is set. The styling setters take resource ids and do nothing for 0.
 */
package applock.app.lock.photos.locker.privacy.protector.util.locker.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import applock.app.lock.photos.locker.privacy.protector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric keypad for the 4-digit PIN. Rows "1 2 3", "4 5 6", "7 8 9", then an empty slot, "0"
 * and the backspace button "Del" (tap removes the last digit, long press clears the input);
 * setSwitchButtons(true) adds a last row with the "Cancel" and "OK" buttons. The view keeps the
 * input (at most 4 digits: the callers act when the fourth arrives) and reports every key to its
 * PasswordListener: onInputStart() on the first digit of an empty input, then
 * onPasswordInput(whole input) after each digit. reset() clears the input without notifying.
 */
public class PasswordView extends LinearLayout {

    /**
     * Callbacks for the keys; with no listener set, the handlers still update the input and simply
     * skip these calls.
     */
    public interface PasswordListener {
        void onInputStart();

        void onPasswordInput(String current);

        void onCancelClicked();

        void onOkClicked();

        void onBackspaceClicked();

        void onBackspaceLongClicked();
    }

    /**
     * Input limit: onDigit ignores digits past it and setPassword truncates to it.
     */
    private static final int MAX_LENGTH = 4;
    /**
     * Each inner array becomes one row; "" marks an invisible spacer, "Del" the backspace key, and
     * any other text is a digit key whose label is appended to the input.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "Del"}};

    /**
     * Input buffer shared by the digit and backspace handlers, getPassword, setPassword and reset.
     */
    private final StringBuilder password = new StringBuilder();
    private PasswordListener listener;
    private boolean tactileFeedbackEnabled = true;

    /**
     * Digit buttons only; backspace, Cancel and OK are held separately so setButtonBackgrounds can
     * treat backspace apart, and the spacer is kept nowhere.
     */
    private final List<Button> keyButtons = new ArrayList<>();
    private Button backspaceButton;
    private Button cancelButton;
    private Button okButton;
    private LinearLayout switchRow;

    public PasswordView(Context context) {
        super(context);
        init();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = newRow();
            for (final String key : keys) {
                Button button = newButton(key);
                row.addView(button);
                if (key.length() == 0) {
                    // The slot left of "0" only keeps the grid aligned.
                    button.setVisibility(INVISIBLE);
                } else if ("Del".equals(key)) {
                    backspaceButton = button;
                    // The bottom-right key; WallpaperPerviewActivity's preview disables it by this id.
                    button.setId(R.id.numlock_bRight);
                    button.setContentDescription("Del");
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackspace();
                        }
                    });
                    button.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onBackspaceLong();
                            return true;
                        }
                    });
                } else {
                    keyButtons.add(button);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key is captured per button, so each listener appends its own
                            // label.
                            onDigit(key);
                        }
                    });
                }
            }
            addView(row);
        }
        // The extra row is always built but starts GONE, which takes no space, so the four key
        // rows share the full height until setSwitchButtons(true).
        switchRow = newRow();
        cancelButton = newButton("Cancel");
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (listener != null) {
                    listener.onCancelClicked();
                }
            }
        });
        okButton = newButton("OK");
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                if (listener != null) {
                    listener.onOkClicked();
                }
            }
        });
        switchRow.addView(cancelButton);
        switchRow.addView(okButton);
        switchRow.setVisibility(GONE);
        addView(switchRow);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Height 0 with weight 1 gives every visible row an equal share of the keypad's height.
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private Button newButton(String text) {
        Button button = new Button(getContext());
        // Six dp in pixels, e.g. 12 px at density 2, giving vertical margins of 12 / 3 = 4 px.
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // Thin vertical margins and no vertical padding, so the digits fit short rows (LockActivity keeps 210 dp for ads).
        params.setMargins(margin, margin / 3, margin, margin / 3);
        button.setLayoutParams(params);
        button.setText(text);
        button.setAllCaps(false);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        // Multi-character labels ("Del", "Cancel", "OK") get 16 sp, single digits 26 sp.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() > 1 ? 16 : 26);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private void feedback(View v) {
        if (tactileFeedbackEnabled) {
            // FLAG_IGNORE_VIEW_SETTING plays the tick even when the view's own haptic setting is
            // off, so only tactileFeedbackEnabled gates it.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    private void onDigit(String digit) {
        // A fifth digit gives neither feedback nor a callback, so one input yields at most four
        // onPasswordInput calls.
        if (password.length() >= MAX_LENGTH) {
            return;
        }
        feedback(this);
        // Read before appending, so onInputStart comes before the first onPasswordInput: tapping 1
        // then 2 on an empty input gives onInputStart, onPasswordInput("1"), onPasswordInput("2").
        boolean first = password.length() == 0;
        password.append(digit);
        String current = password.toString();
        if (listener != null) {
            if (first) {
                listener.onInputStart();
            }
            listener.onPasswordInput(current);
        }
    }

    private void onBackspace() {
        feedback(backspaceButton);
        // On an empty input the tap still vibrates and calls onBackspaceClicked; the callback gets
        // no input, so the listener reads getPassword for the new state.
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
        }
        if (listener != null) {
            listener.onBackspaceClicked();
        }
    }

    private void onBackspaceLong() {
        feedback(backspaceButton);
        // Cleared before the callback, so getPassword inside onBackspaceLongClicked returns "".
        password.setLength(0);
        if (listener != null) {
            listener.onBackspaceLongClicked();
        }
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    /** Sets the input (cut to 4 digits) without notifying the listener. */
    public void setPassword(String value) {
        password.setLength(0);
        // Null leaves the input empty; the value's characters are not checked to be digits.
        if (value != null) {
            password.append(value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value);
        }
    }

    /** Clears the input without notifying the listener. */
    public void reset() {
        password.setLength(0);
    }

    /** Shows (true) or hides the row of the extra "Cancel" and "OK" buttons. */
    public void setSwitchButtons(boolean show) {
        switchRow.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    /** Text colour (a colour or colour-selector resource) of every button. */
    public void setButtonTextColors(int colorRes) {
        // 0 keeps the current colours (white as built).
        if (colorRes == 0) {
            return;
        }
        ColorStateList colors = getResources().getColorStateList(colorRes);
        // Unlike the backgrounds, colours reach backspace, Cancel and OK too.
        for (Button button : allButtons()) {
            button.setTextColor(colors);
        }
    }

    /** Background drawable of the digit and extra buttons. */
    public void setButtonBackgrounds(int drawableRes) {
        if (drawableRes == 0) {
            return;
        }
        // Backspace is left out here; its background comes from setBackSpaceButtonBackground.
        for (Button button : keyButtons) {
            button.setBackgroundResource(drawableRes);
        }
        cancelButton.setBackgroundResource(drawableRes);
        okButton.setBackgroundResource(drawableRes);
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        if (drawableRes == 0) {
            return;
        }
        backspaceButton.setBackgroundResource(drawableRes);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled buttons ignore taps, so no handler or listener call runs while the keypad is
        // off.
        for (Button button : allButtons()) {
            button.setEnabled(enabled);
        }
    }

    private List<Button> allButtons() {
        // A fresh list on each call: digits first, then backspace, Cancel and OK.
        List<Button> buttons = new ArrayList<>(keyButtons);
        buttons.add(backspaceButton);
        buttons.add(cancelButton);
        buttons.add(okButton);
        return buttons;
    }
}
