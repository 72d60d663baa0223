/*
 * Collects an email address twice, checks that the first fits an address pattern and that the
 * second equals it, and stores it in local settings when both checks pass. Validation runs from
 * each field's focus-loss listener and from one text watcher shared by both fields, and these set
 * the two validity flags that the OK handler reads. The OK handler clears focus first so a
 * listener can refresh a flag before it is read, then saves under "locker_email", logs an
 * analytics event and closes. The back control closes without saving.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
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

public class AppLockerEmailActivity extends BaseDataActivity implements View.OnClickListener
{
    private EditText emailInput;
    private TextView emailWarning;
    private EditText confirmEmailInput;
    private TextView confirmEmailWarning;

    private View backView;
    private View okButton;

    /**
     * Both flags are set by the focus listeners and the watcher on both fields. Both must be true
     * before the OK button stores anything.
     */
    private boolean emailValid = false;
    private boolean confirmEmailValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_locker_email_setting);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void initViews()
    {
        backView = findViewById(R.id.email_setting_back);
        backView.setOnClickListener(this);

        emailInput = (EditText)findViewById(R.id.edit_email);
        // Both fields use the email text variation so the soft keyboard offers address-friendly
        // keys; this checks nothing by itself.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailWarning = (TextView)findViewById(R.id.edit_email_warning_content);
        confirmEmailInput = (EditText)findViewById(R.id.ok_edit_email);
        confirmEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        confirmEmailWarning = (TextView)findViewById(R.id.ok_email_warning_content);

        Configuration configuration = getResources().getConfiguration();
        // In right-to-left locales both fields are forced to right-to-left text so typed text
        // lines up with the layout.
        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        {
            emailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
            confirmEmailInput.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // This check runs only when the field loses focus, so typing alone never shows or
                // hides this warning. An empty field clears the flag but leaves the warning as it
                // was.
                if (!hasFocus)
                {
                    if (emailInput.getText().length() > 0)
                    {
                        String email = emailInput.getText().toString();
                        if (!email.matches("^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"))
                        {
                            emailWarning.setVisibility(View.VISIBLE);
                            emailValid = false;
                        } else
                        {
                            emailWarning.setVisibility(View.INVISIBLE);
                            emailValid = true;
                        }
                    } else
                    {
                        emailValid = false;
                    }
                }
            }
        });

        confirmEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // An empty confirmation clears its flag. If the confirmation has text but the
                    // first field is empty, nothing changes.
                    if (confirmEmailInput.getText().length() > 0)
                    {
                        if (emailInput.getText().length() > 0)
                        {
                            String email = emailInput.getText().toString();
                            String confirmEmail = confirmEmailInput.getText().toString();
                            if (!email.equals(confirmEmail))
                            {
                                confirmEmailWarning.setVisibility(View.VISIBLE);
                                confirmEmailValid = false;
                            } else
                            {
                                confirmEmailWarning.setVisibility(View.INVISIBLE);
                                // Equal text is not enough: the flag is set only if the text also
                                // fits the address pattern. Otherwise the flag keeps its earlier
                                // value.
                                if (confirmEmail.matches("^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"))
                                {
                                    confirmEmailValid = true;
                                }
                            }
                        }
                    } else
                    {
                        confirmEmailValid = false;
                    }
                }
            }
        });

        // One watcher serves both fields, so an edit to either re-compares them on every change. A
        // mismatch clears the confirmation flag without showing the warning; only the focus
        // listener shows it.
        TextWatcher matchWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String email = emailInput.getText().toString();
                String confirmEmail = confirmEmailInput.getText().toString();
                if (!email.equals(confirmEmail))
                {
                    confirmEmailValid = false;
                } else
                {
                    confirmEmailWarning.setVisibility(View.INVISIBLE);
                    if (confirmEmail.matches("^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"))
                    {
                        confirmEmailValid = true;
                    }
                }
            }
        };
        confirmEmailInput.addTextChangedListener(matchWatcher);
        emailInput.addTextChangedListener(matchWatcher);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.email_setting_back:
                finish();
                break;
            case R.id.btn_ok:
                // Clearing focus runs the focus-loss listener of whichever field held focus, so
                // the flag for the text being edited is refreshed before it is read below.
                emailInput.clearFocus();
                confirmEmailInput.clearFocus();
                // Focus returns to the first field that failed, with the address field checked
                // first.
                if (!emailValid) {
                    emailInput.requestFocus();
                }
                else if (!confirmEmailValid) {
                    confirmEmailInput.requestFocus();
                }
                String confirmEmailText = confirmEmailInput.getText().toString();
                if (emailValid && confirmEmailValid)
                {
                    SharedPreferences localSettingSharedPreference = SharedPrefsHelper.getLocalSettingPrefs(this);
                    // commit writes synchronously, so the address is stored before the screen
                    // closes.
                    localSettingSharedPreference.edit()
                            .putString("locker_email", confirmEmailText)
                            .commit();
                    FlurryEvents.logEmailAddrConfig("flurry.event_id.email.config");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
