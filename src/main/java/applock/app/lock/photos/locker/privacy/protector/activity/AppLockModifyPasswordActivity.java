/*
 * Lets the user set a new unlock pattern or four-digit PIN by entering it twice, then saves it.
 * PatternView and PasswordView callbacks feed handlePatternInput and handlePinInput. Each keeps
 * its first entry in firstPattern or firstPassword and compares the second entry against it. A
 * match goes through saveLockSetting, which writes the mode and secret to the local settings
 * preferences, adjusts the stored button style in saveUnlockTypeForPosition and reveals the result
 * panel. lockMode is the shared switch: showPatternMode and showPinMode set it, and the reset,
 * save and style logic all branch on it.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordDotText;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordView;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;

/**
 * Keeps both input views in one screen and toggles their visibility rather than swapping layouts;
 * clicks on the reset and mode-switch buttons arrive through onClick.
 */
public class AppLockModifyPasswordActivity extends BaseDataActivity implements View.OnClickListener {
    private LinearLayout inputPatternLayout;
    private LinearLayout inputPwdLayout;
    private Button resetButton;
    private Button nextButton;
    private TextView introduceText;
    private PatternView patternView;
    private PasswordView passwordView;
    /**
     * Written only by showPatternMode and showPinMode, and saved under locker_setting_locker_mode
     * when the secret is confirmed.
     */
    private int lockMode = 0; // 0:pattern 1:pin
    private PasswordDotText passwordDotText;
    /**
     * Empty means the first PIN entry is still awaited; any non-empty value puts handlePinInput
     * into its confirmation stage.
     */
    private String firstPassword = "";
    /**
     * Empty means the first pattern is still awaited; any non-empty value makes handlePatternInput
     * compare the next pattern against it.
     */
    private String firstPattern = "";
    private Button changeToPatternButton;
    private Button changeToPinButton;

    private LinearLayout introduceLayout;
    private ImageView resultIcon;
    private View resultView;
    private View resultButton;
    private SharedPreferences prefs = null;
    /**
     * Read from the launching intent in onCreate, before initViews uses it to choose the starting
     * mode.
     */
    private String incorrectMode = "";

    /**
     * Writes with commit, so the mode, secret and enable flag are stored before the style update
     * and result panel follow. An exception at any step skips the remaining steps, so the result
     * panel only appears when every earlier step has succeeded. The input is stored exactly as
     * entered.
     */
    private void saveLockSetting(String input) {
        try {
            prefs.edit().putInt("locker_setting_locker_mode", lockMode)
                    .putString("locker_password", input)
                    .putBoolean("locker_setting_enable", true)
                    .commit();

            // Passes true for pattern mode and false for PIN mode.
            FlurryEvents.logBaseModeSelection("flurry.event_id.base_mode.selection", lockMode == 0);

            // Must run after the mode is saved, because the style it picks depends on lockMode.
            saveUnlockTypeForPosition();

            showResult();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.dw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton = (Button) findViewById(R.id.next_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        changeToPatternButton = (Button) findViewById(R.id.change_to_pattern_button);
        changeToPinButton = (Button) findViewById(R.id.change_to_pin_button);

        inputPwdLayout = (LinearLayout) findViewById(R.id.input_pwd_layout);
        inputPatternLayout = (LinearLayout) findViewById(R.id.input_pattern_layout);
        introduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        introduceText = (TextView) findViewById(R.id.introduce_text);
        resultIcon = (ImageView) findViewById(R.id.locker_result_gou);

        AppUtils.setRoundedBackground(resultIcon, this, R.xml.complete_icon, 36.0F);

        resultView = findViewById(R.id.locker_result_view);
        // Stays hidden until saveLockSetting succeeds.
        resultView.setVisibility(View.GONE);
        resultButton = findViewById(R.id.btn_result);

        nextButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        changeToPinButton.setOnClickListener(this);
        changeToPatternButton.setOnClickListener(this);
        // Both input views are inflated before a mode is shown, because showPinMode and
        // showPatternMode also touch the other mode's views.
        setupPasswordView();
        setupPatternView();
        // A null, empty or "dialog_to_pattern" extra starts in pattern mode, and "dialog_to_psw"
        // starts in PIN mode. Any other value calls neither method, so both views keep the
        // visibility the setup methods gave them and lockMode stays at 0.
        if (TextUtils.isEmpty(incorrectMode) || "dialog_to_pattern".equals(incorrectMode)) {
            showPatternMode();
        } else if ("dialog_to_psw".equals(incorrectMode)) {
            showPinMode();
        }
    }

    /**
     * Inflates the pattern layout into its container and configures the grid with size 3.
     * PatternCallback then routes completed patterns to handlePatternInput.
     */
    private void setupPatternView() {
        LayoutInflater.from(this).inflate(
                R.layout.view_lock_pattern_applock_black, inputPatternLayout, true);
        patternView = (PatternView) inputPatternLayout.findViewById(R.id.passwordPatternView);
        patternView.setPrefType(1);
        patternView.setTactileFeedbackEnabled(LockerSettings.isUnlockVibrationOn(this));
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PatternCallback());
    }

    /**
     * Inflates the number pad and the dot display into their container. PasswordCallback then
     * drives updatePinDisplay and handlePinInput. Both start empty, so the first entry begins
     * clean.
     */
    private void setupPasswordView() {
        LayoutInflater.from(this).inflate(R.layout.view_lock_number, inputPwdLayout, true);

        passwordView = (PasswordView) inputPwdLayout.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.lock_list_color_text_66);
        passwordView.setButtonBackgrounds(R.drawable.locker_number_background_black);
        passwordDotText = (PasswordDotText) inputPwdLayout.findViewById(R.id.tv_password);
        passwordDotText.setPrefType(1);
        passwordDotText.setTextColor(getResources().getColor(R.color.lock_list_color_text_66));
        passwordView.setTactileFeedbackEnabled(LockerSettings.isUnlockVibrationOn(this));
        passwordView.setSwitchButtons(true);
        passwordView.setBackSpaceButtonBackground(R.drawable.back_black);

        passwordView.setVisibility(View.VISIBLE);
        passwordView.setListener(new PasswordCallback());
        passwordView.setPassword("");
        passwordDotText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_modify_password);
        // Assigned before initViews, so every later save finds the preferences ready.
        prefs = SharedPrefsHelper.getLocalSettingPrefs(this);
        incorrectMode = getIntent().getStringExtra("incorrect_mode");
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the pad but not firstPassword. The reset case in onClick clears the stored first
     * entry separately before calling this.
     */
    private void showPinMode() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        passwordDotText.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.reset();
        introduceText.setText(R.string.set_unlock_pin);
        showChangeToPatternButtons();
        lockMode = 1;

    }

    /**
     * Hides and clears the PIN views; the null checks let it run even before they exist. It then
     * clears the grid, shows only the switch-to-PIN button and sets lockMode to 0.
     */
    private void showPatternMode() {
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
            passwordDotText.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }

        patternView.setVisibility(View.VISIBLE);
        patternView.clearPattern();
        introduceText.setText(R.string.set_unlock_pattern);

        showChangeToPinButtons();
        lockMode = 0;
    }

    /**
     * Clears the pad and the dot display separately, because updatePinDisplay sets the dots on
     * their own from the pad's value.
     */
    private void clearPinInput() {
        passwordView.reset();
        passwordDotText.setText("");
    }

    /**
     * Works in two stages: the first call stores the PIN and changes the prompt, and later calls
     * compare against it. A mismatch clears the input but keeps firstPassword, so the user retries
     * only the confirmation; only the reset button discards the first entry. Example: 1234 then
     * 1243 shows pin_not_match, and a following 1234 saves.
     */
    private void handlePinInput() {
        String password = passwordView.getPassword();
        if (TextUtils.isEmpty(firstPassword)) {
            firstPassword = password;
            clearPinInput();
            showConfirmButtons();
            introduceText.setText(R.string.password_confirm);
        } else if (firstPassword.equals(password)) {
            saveLockSetting(password);
        } else {
            clearPinInput();
            introduceText.setText(R.string.pin_not_match);
        }
    }

    /**
     * The first pattern must have a getPatternString of at least four characters. A shorter one
     * shows connect_4dots, and 1000 ms later the prompt is restored and the grid cleared. A
     * mismatch in the confirmation stage keeps firstPattern, as in the PIN flow.
     */
    private void handlePatternInput() {
        final String input = patternView.getPatternString();
        if (TextUtils.isEmpty(firstPattern)) {
            if (input.length() >= 4) {
                firstPattern = input;
                resetPatternView();
                showConfirmButtons();
                introduceText.setText(R.string.pattern_confirm);
            } else {
                introduceText.setText(R.string.connect_4dots);
                // The delay keeps the error text on screen for a moment before the grid is
                // cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        introduceText.setText(R.string.set_unlock_pattern);
                        resetPatternView();
                    }
                }, 1000);
            }
        } else if (firstPattern.equals(input)) {
            saveLockSetting(input);
        } else {
            resetPatternView();
            introduceText.setText(R.string.pattern_not_match);
        }
    }

    private void resetPatternView() {
        patternView.clearPattern();
    }

    /**
     * Shows at most the first four characters of the pad's value; for example, 12345 displays as
     * 1234. It runs after each digit and each backspace, so the dots follow the pad.
     */
    private void updatePinDisplay() {
        String pinStr = passwordView.getPassword();
        String shownPin = pinStr;
        if (pinStr.length() > 4) {
            shownPin = shownPin.substring(0, 4);
        }
        passwordDotText.setText(shownPin);
    }

    /**
     * The finish listener is attached only when the panel appears, so the button acts only after a
     * successful save.
     */
    private void showResult() {
        resultView.setVisibility(View.VISIBLE);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Changes the stored button style so it matches the mode just saved.
     */
    private void saveUnlockTypeForPosition() {
        int typePosition = getIntent().getIntExtra("position", -1);

        if (typePosition == -1) {                          //位置默认值是-1，表示没有传入位置
            if (lockMode == 1) {                          //如果被改造成了pin，则初始化为1个ping的typeface
                int modeCode;
                // The first switch maps only the five pattern styles to 0–4, and the second switch
                // replaces any of those with the normal number style. Example: a stored pattern2
                // style yields 1 and becomes number_normal, while a number style yields -1 and is
                // left unchanged.
                switch (LockerSettings.getButtonStyleType(this)) {
                    case "lionmobi.ezlocker.unlock_type_pattern_normal":
                        modeCode = 4;
                        break;
                    case "lionmobi.ezlocker.unlock_type_pattern1":
                        modeCode = 0;
                        break;
                    case "lionmobi.ezlocker.unlock_type_pattern2":
                        modeCode = 1;
                        break;
                    case "lionmobi.ezlocker.unlock_type_pattern3":
                        modeCode = 2;
                        break;
                    case "lionmobi.ezlocker.unlock_type_pattern4":
                        modeCode = 3;
                        break;
                    default:
                        modeCode = -1;
                        break;
                }
                switch (modeCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number_normal");
                        break;
                    default:
                        break;
                }
            } else if (lockMode == 0) {                   //如果被改造成了pattern，则初始化为pattern的typeface
                // Mirrors the PIN branch: any of the five number styles becomes pattern_normal,
                // and every other style stays as it is.
                String buttonStyle = LockerSettings.getButtonStyleType(this);
                int modeCode;
                switch (buttonStyle) {
                    case "lionmobi.ezlocker.unlock_type_number1":
                        modeCode = 0;
                        break;
                    case "lionmobi.ezlocker.unlock_type_number2":
                        modeCode = 1;
                        break;
                    case "lionmobi.ezlocker.unlock_type_number3":
                        modeCode = 2;
                        break;
                    case "lionmobi.ezlocker.unlock_type_number4":
                        modeCode = 3;
                        break;
                    case "lionmobi.ezlocker.unlock_type_number_normal":
                        modeCode = 4;
                        break;
                    default:
                        modeCode = -1;
                        break;
                }
                switch (modeCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern_normal");
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (lockMode == 0) {   //pattern：
                // When a position is given, the even positions 0, 2, 4, 6 and 8 pick a pattern
                // style; any other position leaves the style untouched. Example: position 4 stores
                // pattern2, while position 5 in pattern mode changes nothing.
                switch (typePosition) {
                    case 0:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern_normal");
                        break;
                    case 6:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern1");
                        break;
                    case 4:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern2");
                        break;
                    case 2:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern3");
                        break;
                    case 8:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_pattern4");
                        break;
                    default:
                        break;
                }
            } else if (lockMode == 1) {     //pin:
                // Reads the same extra again. It was present, since typePosition is not -1, so the
                // default of 1 is never used here and the value equals typePosition. The odd
                // positions 1, 3, 5, 7 and 9 pick a number style; position 5, for example, stores
                // number2.
                switch (getIntent().getIntExtra("position", 1)) {
                    case 1:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number_normal");
                        break;
                    case 7:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number1");
                        break;
                    case 5:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number2");
                        break;
                    case 3:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number3");
                        break;
                    case 9:
                        LockerSettings.setButtonStyleType(this,
                                "lionmobi.ezlocker.unlock_type_number4");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * After the first entry only the reset button is visible, so the mode cannot be switched in
     * the middle of a confirmation.
     */
    private void showConfirmButtons() {
        resetButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.GONE);
    }

    private void showChangeToPinButtons() {
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.VISIBLE);
    }

    private void showChangeToPatternButtons() {
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.VISIBLE);
        changeToPinButton.setVisibility(View.GONE);
    }

    /**
     * Reset discards the current mode's first entry and redraws that mode from scratch. The switch
     * buttons only call the show methods.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_button:
                if (lockMode == 0) {
                    firstPattern = "";
                    resetPatternView();
                    showPatternMode();
                } else if (lockMode == 1) {
                    firstPassword = "";
                    clearPinInput();
                    showPinMode();
                }
                break;
            case R.id.change_to_pattern_button:
                showPatternMode();
                break;
            case R.id.change_to_pin_button:
                showPinMode();
                break;
        }
    }

    /**
     * Forwards number pad events into the activity; events it has no use for are left empty.
     */
    private class PasswordCallback implements PasswordView.PasswordListener {
        @Override
        public void onInputStart() {
        }

        @Override
        public void onPasswordInput(String password) {
            // Any non-empty input refreshes the dots. Reaching exactly four characters submits the
            // entry, so the PIN length is fixed at four.
            if (password.length() > 0) {
                updatePinDisplay();
                passwordDotText.setTextColor(getResources().getColor(R.color.lock_list_color_text_66));
            }
            if (password.length() == 4) {
                handlePinInput();
            }

        }

        @Override
        public void onCancelClicked() {

        }

        @Override
        public void onOkClicked() {

        }

        @Override
        public void onBackspaceClicked() {
            // Refreshes the dots so they shrink along with the pad's value.
            updatePinDisplay();
        }

        @Override
        public void onBackspaceLongClicked() {
            updatePinDisplay();
        }
    }

    /**
     * A pattern's start only changes the prompt text; the pattern is checked when
     * onPatternDetected fires.
     */
    private class PatternCallback implements PatternView.PatternListener {
        @Override
        public void onPatternStart() {
            introduceText.setText(R.string.release_when_done);
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded() {

        }

        @Override
        public void onPatternDetected() {
            handlePatternInput();
        }
    }
}
