/*
 * Asks for an email address twice. When both entries are valid and equal, it saves the address
 * under the key locker_email in the local settings preferences and calls
 * EmailPromptListener.onConfirm. Validity is held in two flags, set by focus listeners on each
 * field and by a TextWatcher attached to both. OK forces those listeners to run by clearing focus,
 * then either moves focus to the first invalid field or saves. Cancel and the close icon both
 * dismiss and log a failed setup, but only cancel calls onCancel.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

public class EmailPromptDialog extends Dialog implements View.OnClickListener {
    private EmailPromptListener listener;
    private View cancelView, okView, closeView;
    private EditText emailField, confirmField;
    private TextView emailWarning, confirmWarning;
    private Context context;
    /**
     * These flags change only when a field loses focus or either text is edited. Typing in the
     * first field updates only the confirm flag, by re-checking the match.
     */
    private boolean emailValid = false;
    private boolean confirmValid = false;
    /**
     * Only chooses the cancel button's text in onCreate; it has no other effect.
     */
    private boolean quitMode = false;

    public EmailPromptDialog(Context context, EmailPromptListener listener, boolean isQuitMode) {
        super(context, R.style.EMailDialog);
        this.context = context;
        this.listener = listener;
        quitMode = isQuitMode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_btn_cancel:
                dismiss();
                listener.onCancel();
                FlurryEvents.logEmailAddrSetup("flurry.event_id.email.setup", false);
                break;
            case R.id.dialog_btn_ok:
                // Clearing focus fires the focus listener, with focused false, for whichever field
                // held focus. This refreshes the flags before they are read below.
                emailField.clearFocus();
                confirmField.clearFocus();
                // When both flags are false, focus goes to the email field first, and nothing is
                // saved on that tap.
                if (!emailValid) {
                    emailField.requestFocus();
                } else if (!confirmValid) {
                    confirmField.requestFocus();
                }
                // The confirm text can be saved in place of the email text because confirmValid
                // only becomes true when the two texts are equal, and any later mismatching edit
                // clears it. commit() writes synchronously.
                if (emailValid && confirmValid) {
                    //保存密保邮箱
                    SharedPrefsHelper.getLocalSettingPrefs(context).edit().
                            putString("locker_email", confirmField.getText().toString()).commit();
                    // The dialog is dismissed before onConfirm runs.
                    dismiss();
                    listener.onConfirm();
                    FlurryEvents.logEmailAddrSetup("flurry.event_id.email.setup", true);
                }
                break;
            case R.id.iv_close:
                dismiss();
                // The close icon logs the same failed setup as cancel but calls no listener
                // method.
                FlurryEvents.logEmailAddrSetup("flurry.event_id.email.setup", false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_email_prompt);
        // Back presses and outside taps cannot close the dialog; only the buttons and the close
        // icon can.
        setCancelable(false);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        emailField = (EditText) findViewById(R.id.dialog_edit_email);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailWarning = (TextView) findViewById(R.id.dialog_edit_email_warning_content);
        confirmField = (EditText) findViewById(R.id.dialog_ok_edit_email);
        confirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        confirmWarning = (TextView) findViewById(R.id.dialog_ok_email_warning_content);
        if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            emailField.setTextDirection(View.TEXT_DIRECTION_RTL);
            confirmField.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        cancelView = findViewById(R.id.dialog_btn_cancel);
        TextView cancelText = (TextView) cancelView.findViewById(R.id.tv_dialog_btn_cancel);
        // quitMode selects dialog_text_quit_remind_positive; otherwise the button shows
        // dialog_icrrct_bs_mode_negative_button_text.
        cancelText.setText(quitMode ? R.string.dialog_text_quit_remind_positive : R.string.dialog_icrrct_bs_mode_negative_button_text);
        cancelView.setOnClickListener(this);
        okView = findViewById(R.id.dialog_btn_ok);
        okView.setOnClickListener(this);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                // Validation runs only on focus loss, so emailValid keeps its old value while the
                // user is typing in this field.
                if (!focused) {
                    if (emailField.getText().length() > 0) {
                        String emailPattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                        if (!emailField.getText().toString().matches(emailPattern)) {
                            emailWarning.setVisibility(View.VISIBLE);
                            emailValid = false;
                        } else {
                            emailWarning.setVisibility(View.INVISIBLE);
                            emailValid = true;
                        }
                    } else {
                        // An empty field marks the email invalid but leaves the warning's
                        // visibility unchanged.
                        emailValid = false;
                    }
                }
            }
        });
        confirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    if (confirmField.getText().length() > 0) {
                        // The confirm text is first compared with the email text. Only a value
                        // that matches and also fits the pattern sets confirmValid to true.
                        if (!emailField.getText().toString().equals(confirmField.getText().toString())) {
                            confirmWarning.setVisibility(View.VISIBLE);
                            confirmValid = false;
                        } else {
                            confirmWarning.setVisibility(View.INVISIBLE);
                            String emailPattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                            // A matching pair that fails the pattern leaves confirmValid
                            // unchanged.
                            if (confirmField.getText().toString().matches(emailPattern)) {
                                confirmValid = true;
                            }
                        }
                    } else {
                        confirmValid = false;
                    }
                }
            }
        });
        // This watcher fires on edits to either field, so editing the email field re-checks the
        // match.
        confirmField.addTextChangedListener(new TextChecker());
        emailField.addTextChangedListener(new TextChecker());
    }

    /**
     * 文本监听接口
     */
    private class TextChecker implements TextWatcher {
        /**
         * A mismatch clears confirmValid at once without showing the warning; the warning appears
         * only when the confirm field loses focus. A match hides the warning and sets the flag
         * only if the text fits the pattern.
         */
        public void afterTextChanged(Editable s) {
            if (emailField.getText().toString().equals(confirmField.getText().toString())) {
                confirmWarning.setVisibility(View.INVISIBLE);
                String emailPattern = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                if (confirmField.getText().toString().matches(emailPattern)) {
                    confirmValid = true;
                }
            } else {
                confirmValid = false;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public interface EmailPromptListener {
        /**
         * 执行确认操作
         */
        void onConfirm();

        /**
         * 执行取消操作
         */
        void onCancel();
    }
}
