/*
 * Collects the app's lock secret as either a pattern or a 4-character PIN, asking for it twice
 * before saving. onCreateView() inflates both input widgets into their containers and starts in
 * pattern mode; the switch and reset buttons move between the two modes and back out of the
 * confirm step. Input reaches the fragment through PasswordCallback and PatternCallback, which
 * hand complete entries to onPasswordComplete() or onPatternComplete(). A first entry is stored,
 * and a matching second entry goes to savePassword(), which writes the mode, the secret and a
 * button style to preferences and then calls ApplockGuideActivity.onPasswordSaved().
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.ApplockGuideActivity;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordDotText;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PasswordView;
import applock.app.lock.photos.locker.privacy.protector.util.locker.view.PatternView;
import applock.app.lock.photos.locker.privacy.protector.view.AppLockGuide2;

public class GuideStepOneFragment extends Fragment implements
    View.OnClickListener {

  /**
   * An empty value means no first entry yet; once set, each later complete entry is compared with
   * it until reset clears it.
   */
  private String firstPassword = "";
  private String firstPattern = "";

  private AppLockGuide2 guideView;
  /**
   * 0 is pattern mode and 1 is PIN mode; the value is stored as the lock mode preference and picks
   * the button style in savePassword().
   */
  private int lockMode = 0;
  private LinearLayout pwdInputLayout, patternInputLayout;
  private PasswordDotText passwordDotText;
  private PasswordView passwordView;
  private PatternView patternView;
  private TextView resetButton, changeToPatternButton, changeToPinButton, introduceText;
  private View patternAnimLayout;

  /**
   * Inflates the pattern widget straight into patternInputLayout, looks it up inside that
   * container and wires PatternCallback so finished patterns reach onPatternComplete().
   */
  private void initPatternView(LayoutInflater inflater) {
    inflater.inflate(R.layout.view_lock_pattern_applock,
        this.patternInputLayout, true);
    this.patternView = (PatternView) this.patternInputLayout
        .findViewById(R.id.passwordPatternView);
    this.patternView.setPrefType(1);
    this.patternView.setTactileFeedbackEnabled(true);
    this.patternView.setSize(3);
    this.patternView.setVisibility(View.VISIBLE);
    this.patternView.setOnPatternListener(new GuideStepOneFragment.PatternCallback());
  }

  /**
   * passwordView, passwordDotText and patternAnimLayout are used without null checks, so this
   * needs the view setup in onCreateView() to have run. lockMode is set last and is read later by
   * savePassword and reset.
   */
  private void showPinMode() {
    if (this.patternView != null) {
      this.patternView.setVisibility(View.GONE);
    }

    this.passwordDotText.setVisibility(View.VISIBLE);
    this.passwordView.setVisibility(View.VISIBLE);
    // A half-typed PIN is discarded when entering PIN mode; firstPassword is not touched here, so
    // the reset path clears it itself before calling this.
    this.passwordView.reset();
    this.introduceText.setText(R.string.set_unlock_pin);
    this.patternAnimLayout.setVisibility(View.GONE);
    this.showPinState();
    this.lockMode = 1;
  }

  /**
   * This is also the initial mode chosen in onCreateView(), so patternView and guideView must already exist
   * here.
   */
  private void showPatternMode() {
    if (this.passwordDotText != null) {
      this.passwordDotText.setText("");
      this.passwordDotText.clearAnimation();
      this.passwordDotText.setVisibility(View.GONE);
    }

    if (this.passwordView != null) {
      this.passwordView.setVisibility(View.GONE);
    }

    this.patternView.setVisibility(View.VISIBLE);
    this.patternView.clearPattern();
    this.introduceText.setText(R.string.set_unlock_pattern);
    this.patternAnimLayout.setVisibility(View.VISIBLE);
    // The guide animation restarts on each entry to pattern mode; stopGuide() stops it.
    this.guideView.startAnimation();
    this.showPatternState();
    this.lockMode = 0;
  }

  private void clearPassword() {
    this.passwordView.reset();
    this.passwordDotText.setText("");
  }

  /**
   * Runs once the entry reaches 4 characters. A first entry is stored and the keypad cleared for
   * confirmation. A second entry is saved if equal, e.g. 1234 then 1234; if not, e.g. 1234 then
   * 1243, the keypad is cleared and a mismatch message shown while firstPassword is kept, so the
   * user retries only the confirmation.
   */
  private void onPasswordComplete() {
    String password = this.passwordView.getPassword();
    if (TextUtils.isEmpty(this.firstPassword)) {
      this.firstPassword = password;
      this.clearPassword();
      this.showConfirmState();
      this.introduceText.setText(R.string.password_confirm);
    } else if (this.firstPassword.equals(password)) {
      this.savePassword(password);
    } else {
      this.clearPassword();
      this.introduceText.setText(R.string.pin_not_match);
    }

  }

  private void onPatternComplete() {
    String pattern = this.patternView.getPatternString();
    if (TextUtils.isEmpty(this.firstPattern)) {
      // A first pattern must be at least 4 characters long; a shorter one is shown an error,
      // cleared after 500 ms, and the prompt is restored after 1000 ms. The confirming entry skips
      // this check, since only an exact match with the stored pattern is saved.
      if (pattern.length() >= 4) {
        this.firstPattern = pattern;
        this.clearPattern();
        this.showConfirmState();
        this.introduceText.setText(R.string.pattern_confirm);
      } else {
        this.introduceText.setText(R.string.connect_4dots);
        this.patternView.clearPatternDelayed(500L);
        (new Handler()).postDelayed(new Runnable() {
          public void run() {
            GuideStepOneFragment.this.introduceText
                .setText(R.string.set_unlock_pattern);
          }
        }, 1000L);
      }
    } else if (this.firstPattern.equals(pattern)) {
      this.savePassword(pattern);
    } else {
      this.clearPattern();
      this.introduceText.setText(R.string.pattern_not_match);
    }

  }

  private void clearPattern() {
    if (this.patternView != null) {
      this.patternView.clearPattern();
    }

  }

  /**
   * Shows at most the first 4 characters of the current entry, e.g. 12345 shows 1234, and an empty
   * entry clears the display; backspace calls this too so the display shrinks with the entry.
   */
  private void updatePasswordDisplay() {
    String password = this.passwordView.getPassword();
    String shown;
    if (password.length() > 4) {
      shown = password.substring(0, 4);
    } else {
      shown = password;
    }

    this.passwordDotText.setText(shown);
  }

  /**
   * The confirm state shows only reset, so the mode cannot be switched while a second entry is
   * pending.
   */
  private void showConfirmState() {
    this.resetButton.setVisibility(View.VISIBLE);
    this.changeToPatternButton.setVisibility(View.GONE);
    this.changeToPinButton.setVisibility(View.GONE);
  }

  /**
   * Each mode state hides reset and shows only the button that switches to the other mode.
   */
  private void showPatternState() {
    this.resetButton.setVisibility(View.GONE);
    this.changeToPatternButton.setVisibility(View.GONE);
    this.changeToPinButton.setVisibility(View.VISIBLE);
  }

  private void showPinState() {
    this.resetButton.setVisibility(View.GONE);
    this.changeToPatternButton.setVisibility(View.VISIBLE);
    this.changeToPinButton.setVisibility(View.GONE);
  }

  public static GuideStepOneFragment newInstance() {
    return new GuideStepOneFragment();
  }

  private void initPasswordView(LayoutInflater inflater) {
    // Inflates the keypad layout into pwdInputLayout; passwordView and passwordDotText are both
    // found inside that container.
    inflater.inflate(R.layout.view_lock_number, this.pwdInputLayout, true);
    this.passwordView = (PasswordView) this.pwdInputLayout
        .findViewById(R.id.passwordView);
    this.passwordView.setButtonTextColors(R.color.text_level20);
    this.passwordView.setButtonBackgrounds(R.drawable.locker_number_background);
    this.passwordDotText = (PasswordDotText) this.pwdInputLayout
        .findViewById(R.id.tv_password);
    this.passwordDotText.setPrefType(1);
    this.passwordDotText.setTextColor(this.getResources().getColor(R.color.text_level20));
    this.passwordView.setTactileFeedbackEnabled(true);
    this.passwordView.setSwitchButtons(true);
    this.passwordView
        .setBackSpaceButtonBackground(R.drawable.back);
    this.passwordView.setVisibility(View.VISIBLE);
    this.passwordView.setListener(new GuideStepOneFragment.PasswordCallback());
    // The entry and its display start empty before any mode is shown.
    this.passwordView.setPassword("");
    this.passwordDotText.setText("");
  }

  /**
   * Writes the lock mode and the secret in one commit, then a button style matching the mode in a
   * second commit. For a pattern the secret is the string from getPatternString(), for a PIN the
   * keypad text.
   */
  private void savePassword(String password) {
    SharedPrefsHelper.getLocalSettingPrefs(this.getContext()).edit()
        .putInt("locker_setting_locker_mode", this.lockMode).putString("locker_password", password).commit();
    if (this.lockMode == 0) {
      SharedPrefsHelper.getLocalSettingPrefs(this.getContext()).edit()
          .putString("btn_style_type", "lionmobi.ezlocker.unlock_type_pattern_normal").commit();
      FlurryEvents.logStyleSelection("flurry.event_id.style.selection", FlurryEvents.StyleType.STYLE_PATTERN_NORMAL);
    } else {
      SharedPrefsHelper.getLocalSettingPrefs(this.getContext()).edit()
          .putString("btn_style_type", "lionmobi.ezlocker.unlock_type_number_normal").commit();
      FlurryEvents.logStyleSelection("flurry.event_id.style.selection", FlurryEvents.StyleType.STYLE_NUMBER_NORMAL);
    }

    // Settings are saved even when getActivity() is null or finishing; only the event and the
    // onPasswordSaved call are skipped.
    if (this.getActivity() != null && !this.getActivity().isFinishing()) {
      // The cast below needs the host to be an ApplockGuideActivity; onPasswordSaved() hands
      // control back to it.
      FlurryEvents.logBaseModeSelection("flurry.event_id.base_mode.selection", this.lockMode == 0);
      ((ApplockGuideActivity) this.getActivity()).onPasswordSaved();
    }
  }

  private class PasswordCallback implements PasswordView.PasswordListener {

    @Override
    public void onInputStart() {
    }

    @Override
    public void onPasswordInput(String password) {
      // The callback receives the whole entry so far; an empty entry leaves the display as is, and
      // completion fires only on the keystroke that makes the length exactly 4.
      if (password.length() > 0) {
        GuideStepOneFragment.this.updatePasswordDisplay();
        GuideStepOneFragment.this.passwordDotText.setTextColor(GuideStepOneFragment.this.getResources()
            .getColor(R.color.text_first_level_color));
      }

      if (password.length() == 4) {
        GuideStepOneFragment.this.onPasswordComplete();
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
      GuideStepOneFragment.this.updatePasswordDisplay();
    }

    @Override
    public void onBackspaceLongClicked() {
      GuideStepOneFragment.this.updatePasswordDisplay();
    }
  }

  private class PatternCallback implements PatternView.PatternListener {

    @Override
    public void onPatternStart() {
      // The prompt changes as soon as drawing starts; onPatternComplete() replaces it once the
      // pattern is finished.
      GuideStepOneFragment.this.introduceText.setText(R.string.release_when_done);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded() {
    }

    @Override
    public void onPatternDetected() {
      GuideStepOneFragment.this.onPatternComplete();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.change_to_pattern_button:
        this.showPatternMode();
        break;
      case R.id.change_to_pin_button:
        this.showPinMode();
        break;
      // Reset drops the stored first entry for the current mode and re-enters that mode, which
      // hides reset again and restores the mode's switch button.
      case R.id.reset_button:
        if (this.lockMode == 0) {
          this.firstPattern = "";
          this.clearPattern();
          this.showPatternMode();
        } else if (this.lockMode == 1) {
          this.firstPassword = "";
          this.clearPassword();
          this.showPinMode();
        }
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View mainView = inflater.inflate(R.layout.fragment_new_guide_password, container, false);

    resetButton = (TextView) mainView
        .findViewById(R.id.reset_button);
    changeToPatternButton = (TextView) mainView
        .findViewById(R.id.change_to_pattern_button);
    changeToPinButton = (TextView) mainView
        .findViewById(R.id.change_to_pin_button);

    patternInputLayout = (LinearLayout) mainView
        .findViewById(R.id.input_pattern_layout);
    pwdInputLayout = (LinearLayout) mainView
        .findViewById(R.id.input_pwd_layout);
    patternAnimLayout = mainView
        .findViewById(R.id.pattern_introduce_animation_layout);
    guideView = (AppLockGuide2) mainView.findViewById(R.id.alg2);

    introduceText = (TextView) mainView
        .findViewById(R.id.introduce_text);

    changeToPatternButton.setOnClickListener(this);
    changeToPinButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);

    // Both input widgets must exist before showPatternMode(), which hides the keypad and uses
    // patternView, guideView and the buttons.
    initPasswordView(inflater);
    initPatternView(inflater);
    showPatternMode();

    return mainView;
  }

  /**
   * Can be called before onCreateView() has created the guide view, hence the null check.
   */
  public void stopGuide() {
    if (this.guideView != null) {
      this.guideView.stopAnimation();
    }

  }
}
