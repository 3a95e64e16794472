/*
 * Shows the screen where the user enters a six-character code sent to a phone number, then submits
 * it to the account presenter as a login or as a registration. The phone number, password and
 * authenticator type arrive as launch extras. Typing goes into inputEdit, whose filters and text
 * watcher copy each character into six separate TextViews and submit automatically once six
 * characters are present. A countdown, started in onCreate and again after each successful code
 * request, keeps the resend and voice-code links disabled until it finishes. Events from the code
 * request stop or restart that countdown. Leaving the screen goes through a confirmation dialog.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.models.helpers.CountDownTimer;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * Receives RespEventRequestVerificationCode through onEvent, but only while registered on the
 * event bus between onStart and onStop.
 */
public class VerificationActivity extends BaseMimiActivity implements RespEventRequestVerificationCode.Listener {

    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them; the two must
     * stay in step.
     */
    private static final String BUNDLE_EXTRA_PHONE_NUMBER = "phoneNumber";
    private static final String BUNDLE_EXTRA_PASSWORD = "password";
    private static final String BUNDLE_EXTRA_AUTHENTICATOR_TYPE = "authenticator_type";
    private ImageView closeIcon;

    private TextView sendToPhoneText;
    private TextView phoneNumberText;
    private EditText verificationCodeEdit;
    private EditText inputEdit;
    private TextView resendCodeText;
    private TextView voiceCodeText;
    private RelativeLayout requestCodeLayout;
    private String phoneNumber;
    private String password;
    private String authenticatorType;
    private ImageView closeButton;
    /**
     * Replaced on every startCountDown, cancelled and set to null in onDestroy, so it may be null
     * when an event arrives.
     */
    private CountDownTimer countDownTimer;
    private TextView code1View;
    private TextView code2View;
    private TextView code3View;
    private TextView code4View;
    private TextView code5View;
    private TextView code6View;
    private View codeBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        initViews();

        getActionBar().hide();
        // Assumes the activity was started through launch. Without extras, getExtras returns null
        // and the next line throws.
        Bundle extra = getIntent().getExtras();
        phoneNumber = extra.getString(BUNDLE_EXTRA_PHONE_NUMBER);
        password = extra.getString(BUNDLE_EXTRA_PASSWORD);
        authenticatorType = extra.getString(BUNDLE_EXTRA_AUTHENTICATOR_TYPE);

        phoneNumberText.setText(phoneNumber);
        // Only the last four digits go into the hint. For "13812345678" (length 11), substring(7)
        // gives "5678". A number of four characters or fewer keeps the layout's default text.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 4) {
            sendToPhoneText.setText(getString(R.string.we_are_sending, phoneNumber.substring(phoneNumber.length() - 4)));
        }

        verificationCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the row background with focus while keeping the view's padding, which a
                // plain setBackgroundResource could reset.
                AppUtils.setBackgroundResourceKeepPadding(requestCodeLayout, hasFocus ? R.drawable.textfield_subfield_focused_holo_light : R.drawable.textfield_subfield_holo_light);
            }
        });

        // The resend and voice links start disabled and are enabled only by the timer's onFinish.
        startCountDown();
    }

    private void requestVerificationCode() {
        clickOnGetVerificationCode(null);
    }

    /**
     * Enabling attaches the click handlers and replaces the countdown text with the resend label.
     * Disabling greys both links and detaches the resend handler; the voice link is blocked only
     * by setEnabled(false).
     */
    private void setResendEnabled(boolean enabled) {
        resendCodeText.setEnabled(enabled);
        voiceCodeText.setEnabled(enabled);
        if (enabled) {
            resendCodeText.setTextColor(getResources().getColor(R.color.textColorBlack));
            voiceCodeText.setTextColor(getResources().getColor(R.color.textColorBlack));
            voiceCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVoiceCodeDialog();
                }
            });

            resendCodeText.setText(getString(R.string.get_verification_code_again_button));
            resendCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears all six boxes and the input before asking for a new code. Clearing
                    // inputEdit also runs afterTextChanged with an empty code, which resets the
                    // code background.
                    code1View.setText("");
                    code2View.setText("");
                    code3View.setText("");
                    code4View.setText("");
                    code5View.setText("");
                    code6View.setText("");
                    inputEdit.requestFocus();
                    inputEdit.setText("");
                    requestVerificationCode();
                }
            });
        } else {
            voiceCodeText.setTextColor(getResources().getColor(R.color.action_bar_disabled));
            resendCodeText.setTextColor(getResources().getColor(R.color.action_bar_disabled));
            resendCodeText.setOnClickListener(null);
        }
    }

    private void startCountDown() {
        setResendEnabled(false);

        countDownTimer = new CountDownTimer() {
            @Override
            protected void onTick(long millisUntilFinished) {
                // Rounds up so the label never shows a partial second. 29,400 ms gives ceil(29.4)
                // = 30, and 1 ms gives 1.
                int secondLeft = (int) Math.ceil(millisUntilFinished / 1000.0);
                resendCodeText.setText(getResources().getString(R.string.verification_code_has_sended, secondLeft + ""));
            }

            @Override
            protected void onFinish() {
                setResendEnabled(true);
            }
        };

        countDownTimer.start(30000, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tied to onStart/onStop, so a code-request response that arrives while the screen is
        // stopped is not delivered to onEvent.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the screen is destroyed. onEvent checks for null because the timer
        // reference is dropped here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initViews() {
        closeIcon = (ImageView) findViewById(R.id.close);
        sendToPhoneText = (TextView) findViewById(R.id.send_to_phone);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        requestCodeLayout = (RelativeLayout) findViewById(R.id.request_verification_code_layout);
        verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
        // inputEdit is the field that receives the code. verificationCodeEdit only drives the
        // focus background of requestCodeLayout.
        inputEdit = (EditText) findViewById(R.id.recharge_edit);
        resendCodeText = (TextView) findViewById(R.id.verification_String);
        voiceCodeText = (TextView) findViewById(R.id.voice_verification_String);
        codeBackground = findViewById(R.id.code_background);

        // Looks up the same view id as closeIcon; only this reference gets a click handler.
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the close button through onBackPressed, so it asks for confirmation
                // instead of finishing.
                onBackPressed();
            }
        });

        code1View = (TextView) findViewById(R.id.code1);
        code2View = (TextView) findViewById(R.id.code2);
        code3View = (TextView) findViewById(R.id.code3);
        code4View = (TextView) findViewById(R.id.code4);
        code5View = (TextView) findViewById(R.id.code5);
        code6View = (TextView) findViewById(R.id.code6);

        verificationCodeEdit.setSelection(verificationCodeEdit.getText().length());//把光标定位到末尾

        // Removes spaces and line breaks, and limits the code to six characters
        inputEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String text = source.subSequence(start, end).toString();
                        if(text.contains(" ") || text.contains("\n")) {
                            return text.replace(" ", "").replace("\n", "");
                        } else {
                            return null;
                        }
                    }
                }, new InputFilter.LengthFilter(6) });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field rather than just the change, so boxes are rebuilt from
                // scratch on every edit, deletions included.
                String code = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    code = code.replace(" ", "");
                }

                // Box n shows character n-1 or is cleared. For "123", boxes one to three get 1, 2
                // and 3, and boxes four to six are emptied.
                code1View.setText(code.length() > 0 ? String.valueOf(code.charAt(0)) : "");
                code2View.setText(code.length() > 1 ? String.valueOf(code.charAt(1)) : "");
                code3View.setText(code.length() > 2 ? String.valueOf(code.charAt(2)) : "");
                code4View.setText(code.length() > 3 ? String.valueOf(code.charAt(3)) : "");
                code5View.setText(code.length() > 4 ? String.valueOf(code.charAt(4)) : "");
                code6View.setText(code.length() > 5 ? String.valueOf(code.charAt(5)) : "");

                // Six characters submit the code without a tap. The LengthFilter keeps the length
                // from going above six.
                if (code.length() == 6) {
                    clickOnCommit(null);
                } else {
                    codeBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    protected void finishOnBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. Only the dialog's confirm button calls
        // finish, after reporting the give-up event.
        showQuitDialog(null);
    }

    private void showQuitDialog(View v) {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), eventBus);
        builder.setMessage(R.string.verification_quit_dialog_message);
        builder.setNegativeButton(R.string.verification_quit_dialog_cancel, null);
        builder.setPositiveButton(R.string.verification_quit_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_GIVE_UP_REGISTER);
                finish();
            }
        });
        builder.show();
    }

    public void clickOnCommit(View v) {
        // Sends the field text, from which the input filter has already removed spaces and line
        // breaks.
        String code = inputEdit.getText().toString();
        // The input filter strips spaces, so in practice this catches an empty field and shows a
        // toast instead of calling the presenter.
        if (StringUtils.isBlank(code)) {
            contextHelper.showToast(R.string.toast_input_verification_code, Toast.LENGTH_SHORT);
        } else {
            // Requires a non-null authenticator type. "DeviceVerification" logs in with the code;
            // any other value registers with it.
            if (getAuthenticatorType().equals("DeviceVerification")) {
                HandlerRegistry.getInstance().getAccountPresenter().login(this, phoneNumber, password, code);
            } else {
                HandlerRegistry.getInstance().getAccountPresenter().registerWithVerifyCode(this, phoneNumber, password, code);
            }
        }
    }

    public void clickOnGetVerificationCode(View v) {
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_GET_VERIFY_CODE);
        // Requests a register code for the stored phone number; the response comes back as a
        // RespEventRequestVerificationCode to onEvent.
        HandlerRegistry.getInstance().getAccountPresenter().requestRegisterCode(this, phoneNumber);
    }

    private void showVoiceCodeDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), getEventBus());
        builder.setMessage(R.string.send_voice_code);
        // The negative button is the one that requests the voice code (flag true); the positive
        // button only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_message_voice_yzm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_GET_VERIFY_CODE);
                HandlerRegistry.getInstance().getAccountPresenter().requestRegisterCodeVoice(VerificationActivity.this, phoneNumber, true);
            }
        });
        builder.setPositiveButton(R.string.quit_prompt_dialog_button_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * On success, shows a toast (text codes only) and restarts the lockout. On failure, a running
     * countdown is cancelled and the links are re-enabled so the user can retry at once.
     */
    @Override
    public void onEvent(RespEventRequestVerificationCode event) {
        if (event.isSuc()) {
            if (!event.isVoice()){
                contextHelper.showToast(R.string.toast_quest_verification_code_succeeded, Toast.LENGTH_SHORT);
            }
            startCountDown();
        } else {
            if (countDownTimer != null && countDownTimer.countingDown()) {
                countDownTimer.cancel();
                setResendEnabled(true);
            }

            // An already-registered phone gets a dialog whose only button closes this screen.
            // Other failures show the server message, or a default toast when that message is
            // empty.
            if (event.getStatusCode() == MobileErrorCode.PHONE_HAS_REGISTED.getCode()) {
                showPhoneRegisteredDialog(event);
            } else {
                if (TextUtils.isEmpty(event.getErrMsg())) {
                    contextHelper.showToast(R.string.toast_quest_verification_code_failed, Toast.LENGTH_SHORT);
                } else {
                    contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void showPhoneRegisteredDialog(RespEventRequestVerificationCode event) {
        // Built with a new EventBus rather than the activity's bus.
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), new EventBus());
        builder.setMessage(event.getErrMsg());
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog d = builder.create();
        if (!d.isShowing()) {
            d.show();
        }
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    /**
     * Single entry point that fills the three extras onCreate reads; the password travels in the
     * Intent.
     */
    public static void launch(Context parent, String phoneNumber, String password, String authenticatorType) {
        Intent i = new Intent(parent, VerificationActivity.class);
        i.putExtra(BUNDLE_EXTRA_PHONE_NUMBER, phoneNumber);
        i.putExtra(BUNDLE_EXTRA_PASSWORD, password);
        i.putExtra(BUNDLE_EXTRA_AUTHENTICATOR_TYPE, authenticatorType);
        parent.startActivity(i);
    }
}
