/*
 * Drives the first step of a password reset: the user picks a region, enters a phone number,
 * requests a verification code by text or voice and then submits the number and code. Text
 * watchers and focus listeners keep the request, voice code and next step controls enabled only
 * when their fields are filled. A code request goes to the account presenter, and its result comes
 * back as a RespEventRequestVerificationCode on the event bus, which on success starts a 30 second
 * countdown and records the request time. A valid form is handed on to the activity when it
 * implements NextStepCallback.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments.reset;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.NextStepCallback;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.RegionSelectionActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownTimerView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.apache.commons.lang.StringUtils;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, RespEventRequestVerificationCode.Listener {

    private LinearLayout regionLayout;
    private TextView regionCodeView, voiceCodeView;
    private EditText phoneEdit, codeEdit;
    private RelativeLayout codeLayout;
    private CountDownTimerView countDownView;
    private Button nextStepButton;
    /**
     * Becomes true the first time the countdown view calls canEnable and is never reset; until
     * then the voice code option stays disabled.
     */
    private boolean hasRequestedCode;
    /**
     * Phone formatting watcher, created once and attached to the phone field only while the region
     * code is "+86".
     */
    private AuthenticatorActivity.PhoneNumberFormatWatcher phoneWatcher;
    private ToastHelper toaster;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_verify_code, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        phoneEdit = (EditText) getView().findViewById(R.id.phone_number);
        codeLayout = (RelativeLayout) getView().findViewById(R.id.request_verification_code_layout);
        countDownView = (CountDownTimerView) getView().findViewById(R.id.request_verification_code);
        codeEdit = (EditText) getView().findViewById(R.id.verification_code);
        nextStepButton = (Button) getView().findViewById(R.id.next_step);
        toaster = new ToastHelper(getActivity());

        regionLayout = (LinearLayout) getView().findViewById(R.id.region);
        regionCodeView = (TextView) getView().findViewById(R.id.region_code);
        voiceCodeView = (TextView) getView().findViewById(R.id.voice_code);
        countDownView.setOnClickListener(this);
        voiceCodeView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        regionLayout.setOnClickListener(this);

        // Starts with the voice code option disabled; hasRequestedCode is still false at this
        // point as well.
        updateVoiceCodeState(false);

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the whole code row, not just the EditText, while the code field has
                // focus.
                AppUtils.setBackgroundResourceKeepPadding(codeLayout, hasFocus ? R.drawable.textfield_focused_holo_light : R.drawable.textfield_default_holo_light);
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable finalText) {
                // Runs after every edit to either field: the voice option and the code request
                // control follow whether the phone is non-blank, and next step is enabled only
                // when both fields are non-empty.
                updateVoiceCodeState(StringUtils.isNotBlank(phoneEdit.getText().toString()));
                countDownView.setEnabled(StringUtils.isNotBlank(phoneEdit.getText().toString()));
                if ((codeEdit.getText().length() > 0) && (phoneEdit.getText().length() > 0)) {
                    nextStepButton.setEnabled(true);
                    nextStepButton.setTextColor(Color.WHITE);
                } else {
                    nextStepButton.setEnabled(false);
                    nextStepButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
                }
            }
        };

        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the phone field highlights the region row beside it.
                AppUtils.setBackgroundResourceKeepPadding(regionLayout, hasFocus ? R.drawable.textfield_subfield_focused_holo_light : R.drawable.textfield_subfield_holo_light);
            }
        });

        countDownView.setOnCountDownListener(new CountDownTimerView.CountDownListener() {
            @Override
            public boolean canEnable() {
                // Has side effects on each call: it marks that a code was requested and tries to
                // enable the voice option. The return value reports whether the phone field holds
                // non-blank text.
                hasRequestedCode = true;
                updateVoiceCodeState(true);
                return StringUtils.isNotBlank(phoneEdit.getText().toString());
            }
        });

        // Resume the 30 second countdown left over from the last code request
        long remainMills;
        // A stored 0 means no earlier request. Example: a request 12 seconds ago leaves 30000 -
        // 12000 = 18000 ms, so the countdown resumes at 18 s; after 30 s or more the remainder is
        // not positive and the default label is shown.
        long lastTimestamp = AppFacade.instance().getPreferencesHelper().getPrivate(long.class, "last_request_verification_code_timestamp", 0L);
        if (lastTimestamp != 0L && ((remainMills = 30000L - (System.currentTimeMillis() - lastTimestamp)) > 0)) {
            countDownView.startCountDown(remainMills);
        } else {
            countDownView.setText(R.string.get_verification_code);
        }

        // Starts with the default country, which also decides whether the "+86" formatter is
        // attached.
        updateRegion(Country.DEFAULT);

    }

    private void updateRegion(Country country) {
        regionCodeView.setText(country.getCode());
        if (phoneWatcher == null) {
            phoneWatcher = new AuthenticatorActivity.PhoneNumberFormatWatcher(11, phoneEdit);
        }
        // Always removed first, so the watcher is never attached twice and switching away from
        // "+86" detaches it.
        phoneEdit.removeTextChangedListener(phoneWatcher);
        if (country.getCode().equals("+86")) {
            phoneEdit.addTextChangedListener(phoneWatcher);
        }
    }

    private void updateVoiceCodeState(boolean isEnable) {
        // All three must hold: a code was requested, the caller asks to enable, and the phone
        // field is non-blank; otherwise the option is greyed and disabled.
        if (hasRequestedCode && isEnable && StringUtils.isNotBlank(phoneEdit.getText().toString())) {
            voiceCodeView.setTextColor(getResources().getColor(R.color.title_color));
            voiceCodeView.setEnabled(true);
        } else {
            voiceCodeView.setTextColor(getResources().getColor(R.color.action_bar_action_disabled_text));
            voiceCodeView.setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume so the fragment receives the code request response event.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running once the fragment is destroyed.
        countDownView.cancelCountDown();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onEvent(RespEventRequestVerificationCode event) {
        // On success the voice option is disabled again, a fresh 30000 ms countdown starts and the
        // request time is recorded through common storage.
        if (event.isSuc()) {
            toaster.showToast(R.string.toast_quest_verification_code_succeeded, Toast.LENGTH_SHORT);
            updateVoiceCodeState(false);
            countDownView.startCountDown(30000L);
            appFacade.getCommonStorage().updateLastRequestVerificationCodeTimestamp();
        } else {
            // Falls back to a generic failure message when the event carries an empty or null
            // message.
            String errMsg = event.getErrMsg();
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = getString(R.string.toast_quest_verification_code_failed);
            }
            toaster.showToast(errMsg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id; the region row, countdown view, voice label and next step button
        // all share this listener.
        switch (view.getId()) {
            case R.id.region:
                clickOnRegion();
                break;
            case R.id.request_verification_code:
                requestVerificationCode(false);
                break;
            case R.id.voice_code:
                showVoiceCodeDialog();
                break;
            case R.id.next_step:
                submitForm();
                break;
        }
    }

    private void requestVerificationCode(boolean isVoiceCode) {
        // Validates the raw phone text with Patterns.PHONE before sending; a failing number only
        // shows a toast.
        if (!Patterns.PHONE.matcher(phoneEdit.getText().toString()).matches()) {
            toaster.showToast(R.string.toast_invalid_phone_numbers, Toast.LENGTH_SHORT);
        } else {
            // Region code and phone are trimmed and joined, e.g. "+86" and "13800000000" become
            // "+8613800000000"; the flag marks a voice code request. The activity must be a
            // BaseMimiActivity for this cast.
            HandlerRegistry.getInstance().getAccountPresenter()
                    .requestRegisterCodeVoice((BaseMimiActivity) getActivity(), regionCodeView.getText().toString().trim() + phoneEdit.getText().toString().trim(), isVoiceCode);
        }

    }

    private void submitForm() {
        String phoneNumbers = phoneEdit.getText().toString();
        String verificationCode = codeEdit.getText().toString();
        // An empty field disables the button and stops here, so the isBlank check below only
        // catches whitespace-only input.
        if ((phoneNumbers.length() == 0) || (verificationCode.length() == 0)) {
            nextStepButton.setEnabled(false);
            return;
        }
        nextStepButton.setEnabled(true);
        if (StringUtils.isBlank(phoneNumbers)) {
            toaster.showToast(R.string.toast_input_phone_number, Toast.LENGTH_SHORT);
        } else if (!Patterns.PHONE.matcher(phoneNumbers).matches()) {
            toaster.showToast(R.string.toast_invalid_phone_numbers, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(verificationCode)) {
            toaster.showToast(R.string.toast_input_verification_code, Toast.LENGTH_SHORT);
        } else {
            // The phone, code and region code are passed on only when the activity implements
            // NextStepCallback; otherwise a valid form does nothing.
            if (getActivity() instanceof NextStepCallback) {
                ((NextStepCallback) getActivity()).onNextStep(phoneNumbers, verificationCode, regionCodeView.getText().toString());
            }
        }
    }

    private void showVoiceCodeDialog() {
        TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(getActivity(), getResources().getDisplayMetrics(), getActivityHelper());
        dialogBuilder.setMessage(R.string.send_voice_code);
        // The negative button sends the voice code request after disabling the voice option; the
        // positive button only dismisses the dialog.
        dialogBuilder.setNegativeButton(R.string.dialog_message_voice_yzm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateVoiceCodeState(false);
                requestVerificationCode(true);
            }
        });
        dialogBuilder.setPositiveButton(R.string.quit_prompt_dialog_button_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6 is the region selection request
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 6)) {
            // The chosen Country arrives as the "country" parcelable extra and replaces the region
            // code and the formatting rule.
            updateRegion((Country) data.getParcelableExtra("country"));
        }

    }

    public void clickOnRegion() {
        // Logs the region click for tracking before opening the region picker.
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_REGION);
        RegionSelectionActivity.start(getActivity());
    }
}
