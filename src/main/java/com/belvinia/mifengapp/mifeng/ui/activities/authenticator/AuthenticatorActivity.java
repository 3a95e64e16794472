/*
 * Lets the user log in or register, switching between the two modes in place, and picks the region
 * through RegionSelectionActivity, whose result comes back through onActivityResult. Input is
 * checked locally before anything is sent to the account presenter. The presenter's answers arrive
 * as bus events while the screen is started. The region's code is put in front of the typed number
 * for every request. A region whose code is "+86" also limits the field to digits.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventAuthPhone;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.services2.AccountPresenter;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

/**
 * Login and registration screen. Type 1 logs in with number and password; type 2 registers: the
 * number gets a code (register/verify_code), which VerificationActivity takes and submits with the
 * password (register/v2). A number and code already verified elsewhere register directly.
 */
public class AuthenticatorActivity extends BaseMimiActivity implements RespEventAuthPhone.Listener,
        RespEventRequestVerificationCode.Listener {

    /**
     * Passed as EXTRA_TYPE; any other value shows the register wording, because showType only
     * tests for TYPE_LOGIN.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;
    private static final String EXTRA_TYPE = "authenticator_type";
    private static final String EXTRA_PHONE_NUMBER = "phoneNumber";
    private static final String EXTRA_VERIFICATION_CODE = "verificationCode";

    /**
     * Starts from the intent and flips each time the switch-mode link is tapped.
     */
    private int type;
    private Country country;
    /**
     * When set, registering skips the code request; it is cleared as soon as the server answers
     * that a code is needed.
     */
    private String verificationCode;
    private TextView regionNameView;
    private TextView regionCodeView;
    private EditText phoneNumberEdit;
    private EditText passwordEdit;
    private Button commitButton;
    private TextView forgotPasswordView;
    private TextView switchModeView;
    private PhoneNumberFormatWatcher phoneNumberFormatter;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // NEW_TASK lets callers that are not activities start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Registration with a number and code that were verified already (the password reset of an
     * unregistered number).
     */
    public static void start(Context context, String phoneNumber, String verificationCode) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_REGISTER);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_VERIFICATION_CODE, verificationCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticator);
        regionNameView = (TextView) findViewById(R.id.region_name);
        regionCodeView = (TextView) findViewById(R.id.region_code);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        passwordEdit = (EditText) findViewById(R.id.password);
        commitButton = (Button) findViewById(R.id.commit);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        switchModeView = (TextView) findViewById(R.id.switch_mode);

        // Without an extra the screen opens in login mode.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LOGIN);
        verificationCode = getIntent().getStringExtra(EXTRA_VERIFICATION_CODE);
        String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        // The region is shown before the number is filled in, so a prefilled number already passes
        // through the digit filter when the default region attaches it.
        showCountry(Country.DEFAULT);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEdit.setText(phoneNumber);
        }
        showType(type);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events are taken only between onStart and onStop, so a response that arrives while
        // the screen is stopped is not seen here.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }

    /**
     * Only the wording and the forgot-password link change; the typed number and password stay.
     */
    private void showType(int newType) {
        type = newType;
        boolean login = type == TYPE_LOGIN;
        setTitle(login ? R.string.authenticator_login : R.string.authenticator_register);
        commitButton.setText(login ? R.string.authenticator_login : R.string.authenticator_register);
        forgotPasswordView.setVisibility(login ? View.VISIBLE : View.GONE);
        switchModeView.setText(login ? R.string.authenticator_switch_to_register : R.string.authenticator_switch_to_login);
    }

    private void showCountry(Country newCountry) {
        country = newCountry;
        regionNameView.setText(country.getName());
        regionCodeView.setText(country.getCode());
        // One watcher is created and reused, so the same instance can be removed later.
        if (phoneNumberFormatter == null) {
            phoneNumberFormatter = new PhoneNumberFormatWatcher(11, phoneNumberEdit);
        }
        // Mainland numbers are held to 11 digits; other regions are typed freely.
        phoneNumberEdit.removeTextChangedListener(phoneNumberFormatter);
        if ("+86".equals(country.getCode())) {
            phoneNumberEdit.addTextChangedListener(phoneNumberFormatter);
        }
    }

    /**
     * For example, region code "+86" and a field holding " 123 " give "+86123".
     */
    private String getFullPhoneNumber() {
        return country.getCode() + phoneNumberEdit.getText().toString().trim();
    }

    public void clickOnRegion(View view) {
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_REGION);
        RegionSelectionActivity.start(this);
    }

    public void clickOnForgotPassword(View view) {
        ForgotPasswordActivity.start(this, phoneNumberEdit.getText().toString().trim());
    }

    public void clickOnSwitchMode(View view) {
        showType(type == TYPE_LOGIN ? TYPE_REGISTER : TYPE_LOGIN);
    }

    /**
     * Checks the number and password, then logs in or asks for a registration code.
     */
    public void clickOnCommit(View view) {
        // Checks apply to the local part only; the password is not trimmed, so spaces count toward
        // its length.
        String phoneNumber = phoneNumberEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            contextHelper.showToast(R.string.toast_input_phone_number, Toast.LENGTH_SHORT);
        } else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            contextHelper.showToast(R.string.toast_invalid_phone_numbers, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password)) {
            contextHelper.showToast(R.string.toast_input_password, Toast.LENGTH_SHORT);
        } else if (password.length() < 6) {
            contextHelper.showToast(R.string.toast_password_too_short, Toast.LENGTH_SHORT);
        } else {
            AccountPresenter presenter = HandlerRegistry.getInstance().getAccountPresenter();
            if (type == TYPE_LOGIN) {
                EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_LOGIN);
                presenter.login(this, getFullPhoneNumber(), password, null);
            } else if (!TextUtils.isEmpty(verificationCode)) {
                presenter.registerWithVerifyCode(this, getFullPhoneNumber(), password, verificationCode);
            } else {
                EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_REGISTER);
                presenter.requestRegisterCode(this, getFullPhoneNumber());
            }
        }
    }

    /**
     * A code sent for registration opens the verification screen with number and password.
     */
    @Override
    public void onEvent(RespEventRequestVerificationCode event) {
        // A voice code skips the "code sent" toast, but the verification screen still opens.
        if (event.isSuc()) {
            if (!event.isVoice()) {
                contextHelper.showToast(R.string.toast_quest_verification_code_succeeded, Toast.LENGTH_SHORT);
            }
            // The password typed here is handed on so the next screen can submit it with the code.
            VerificationActivity.launch(this, event.getPhoneNumber(), passwordEdit.getText().toString(), "Registration");
        } else if (TextUtils.isEmpty(event.getErrMsg())) {
            contextHelper.showToast(R.string.toast_quest_verification_code_failed, Toast.LENGTH_SHORT);
        } else {
            contextHelper.showToast(event.getErrMsg(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Registration answers: a code is needed (one is requested, then the verification screen
     * opens), or a message from the server is shown.
     */
    @Override
    public void onEvent(RespEventAuthPhone event) {
        // The stored code is dropped and a fresh one is requested at once; its answer comes back
        // through the other onEvent, which opens the verification screen.
        if (event.getStatusCode() == MobileErrorCode.REGISTER_NEED_VERIFY_CODE.getCode()) {
            verificationCode = null;
            HandlerRegistry.getInstance().getAccountPresenter().requestRegisterCode(this, getFullPhoneNumber());
        } else if (!TextUtils.isEmpty(event.getErrMsg())) {
            // A server message is shown in a dialog; without one a generic toast is used.
            showMessageDialog(event.getErrMsg());
        } else {
            ToastHelper.showToast(this, R.string.toast_register_error, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // The request code used by RegionSelectionActivity.
                case 6:
                    Country selected = data.getParcelableExtra("country");
                    if (selected != null) {
                        showCountry(selected);
                    }
                    break;
                // A result holding "phoneNumber" fills the number, clears the password and
                // switches to login.
                case 5:
                    phoneNumberEdit.setText(data.getStringExtra("phoneNumber"));
                    passwordEdit.setText("");
                    showType(TYPE_LOGIN);
                    break;
            }
        }
    }

    /**
     * Keeps only digits in the field, at most maxDigits of them, so the number sent after the
     * region code is plain.
     */
    public static class PhoneNumberFormatWatcher implements TextWatcher {
        private final int maxDigits;
        private final EditText editText;
        /**
         * True while this watcher rewrites the text itself.
         */
        private boolean formatting;

        public PhoneNumberFormatWatcher(int maxDigits, EditText editText) {
            this.maxDigits = maxDigits;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s.replace below fires afterTextChanged again; the flag ends that nested call at
            // once.
            if (formatting) {
                return;
            }
            StringBuilder digits = new StringBuilder();
            // Non-digits are skipped and copying stops at maxDigits; with 11, "12 34-5" becomes
            // "12345", and a 13-digit paste keeps its first 11 digits.
            for (int i = 0; i < s.length() && digits.length() < maxDigits; i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
            // The text is rewritten only when it changed, so ordinary typing keeps its cursor
            // position.
            if (!digits.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), digits);
                // After a rewrite the cursor goes to the end, since its old offset may no longer
                // exist.
                editText.setSelection(s.length());
                formatting = false;
            }
        }
    }
}
