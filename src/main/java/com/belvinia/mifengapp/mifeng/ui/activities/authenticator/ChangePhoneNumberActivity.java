/*
 * Lets a signed-in user move their account to a new phone number. The user picks a region, types
 * the number and asks the account presenter for a verification code, by text or by voice. The user
 * then enters the code and password, and the commit task sends the region code plus the number. On
 * success the task renames the cache directory and private preferences, stores the new number and
 * cookie, and finishes the screen. A 30-second countdown limits repeat code requests, and it
 * resumes from a stored timestamp when the screen reopens.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.tasks.ChangePhoneTask;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.models.event.response.RespEventRequestVerificationCode;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.CountDownTimerView;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventBusHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as the click listener for the commit, countdown and voice views. It also listens for
 * verification-code responses, which arrive in onEvent.
 */
public class ChangePhoneNumberActivity extends BaseMimiActivity implements View.OnClickListener, RespEventRequestVerificationCode.Listener {
    private EditText verificationCodeEdit;
    private Button commitButton;
    private CountDownTimerView countDownView;
    private TextView voiceCodeView;
    /**
     * Created once in showRegion and attached to the phone field only while the +86 region is
     * shown.
     */
    private AuthenticatorActivity.PhoneNumberFormatWatcher phoneNumberFormatter;
    /**
     * Set to true by the countdown's canEnable and never cleared in this class. Until then the
     * voice option stays disabled whatever the number holds.
     */
    private boolean codeRequested;
    private RelativeLayout requestLayout;
    private LinearLayout regionLayout;
    private TextView regionNameView;
    private TextView regionCodeView;
    private EditText phoneNumberEdit;
    private TextView passwordEdit;
    /**
     * Created lazily by getCommitTask and reused for every commit.
     */
    private ChangePhoneTask resetTask;


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePhoneNumberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        initViews();
    }

      /**
       * Opens region picking. The chosen country is handled in onActivityResult.
       */
      public void clickOnRegion(View view){
          RegionSelectionActivity.start(this);
      }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the screen is started, so code responses that arrive after onStop
        // are not handled here.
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
        // Stops the countdown when the screen is destroyed. The remaining wait is recovered from
        // the stored timestamp the next time the screen opens.
        countDownView.cancelCountDown();
    }


    /**
     * Views must be bound before initCountDown and bindTextWatchers attach listeners to them.
     * showRegion then applies the default country, and Commit starts disabled until inputWatcher
     * sees all three fields filled.
     */
    private void initViews() {
        regionLayout = (LinearLayout) findViewById(R.id.region);
        regionNameView = (TextView) findViewById(R.id.region_name);
        regionCodeView = (TextView) findViewById(R.id.region_code);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
        passwordEdit = (EditText) findViewById(R.id.password);
        requestLayout = (RelativeLayout) findViewById(R.id.request_verification_code_layout);
        countDownView = (CountDownTimerView) findViewById(R.id.request_verification_code);
        voiceCodeView = (TextView) findViewById(R.id.voice_code);
        verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
        initCountDown();
        bindTextWatchers();
        showRegion(Country.DEFAULT);
        commitButton.setEnabled(false);
        commitButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
    }

    /**
     * The password, code and phone fields share inputWatcher. The phone field also has its own
     * watcher, which drives the voice and countdown buttons.
     */
    private void bindTextWatchers() {
        passwordEdit.addTextChangedListener(inputWatcher);
        verificationCodeEdit.addTextChangedListener(inputWatcher);
        phoneNumberEdit.addTextChangedListener(inputWatcher);
        phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the region row's background so it shows focus together with the phone
                // field. The helper keeps the row's padding.
                AppUtils.setBackgroundResourceKeepPadding(regionLayout, hasFocus ? R.drawable.textfield_focused_holo_light : R.drawable.textfield_default_holo_light);
            }
        });
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the voice-code option and the code-request countdown follow StringUtils.isNotBlank of the
                // current number on every edit.
                updateVoiceCodeButton(StringUtils.isNotBlank(phoneNumberEdit.getText().toString()));
                countDownView.setEnabled(StringUtils.isNotBlank(phoneNumberEdit.getText().toString()));
            }
        });
    }


    /**
     * Initialised when the object is constructed, before initViews runs, so the same instance can
     * be added to three fields. Whichever field changed, it reads all three.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Commit is enabled only when all three fields are non-empty and none is rejected by
            // StringUtils.isEmpty. Otherwise it is disabled and greyed.
            if (!StringUtils.isEmpty(phoneNumberEdit.getText().toString()) && phoneNumberEdit.getText().length() > 0 &&
                    !StringUtils.isEmpty(passwordEdit.getText().toString()) && passwordEdit.getText().length() > 0 &&
                    !StringUtils.isEmpty(verificationCodeEdit.getText().toString()) && verificationCodeEdit.getText().length() > 0) {
                commitButton.setEnabled(true);
                commitButton.setTextColor(Color.WHITE);
            } else {
                commitButton.setEnabled(false);
                commitButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
            }

        }
    };

    private void initCountDown() {
        verificationCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppUtils.setBackgroundResourceKeepPadding(requestLayout, hasFocus ? R.drawable.textfield_subfield_focused_holo_light : R.drawable.textfield_subfield_holo_light);
            }
        });
        // The first request also marks codeRequested, which the voice-code option depends on. The
        // view receives the StringUtils.isNotBlank result for the current number.
        countDownView.setOnCountDownListener(new CountDownTimerView.CountDownListener() {
            @Override
            public boolean canEnable() {
                // Each call marks a request as started. After that, the voice option depends only
                // on the number being non-blank.
                codeRequested = true;
                updateVoiceCodeButton(true);
                return StringUtils.isNotBlank(phoneNumberEdit.getText().toString());
            }
        });
        // Continue the 30-second wait left over from the last code request
        long lastRequestTimestamp = appFacade.getCommonStorage().getLastRequestVerificationCodeTimestamp();
        if (lastRequestTimestamp != 0) {
            // Example: a request stored 10000 ms ago leaves 30000 - 10000 = 20000 ms, so the
            // countdown resumes at 20 s. A request stored 40000 ms ago gives -10000, and the plain
            // label shows instead. A stored value of zero means no request was saved.
            long restingTimestamp = (lastRequestTimestamp + 30000L) - System.currentTimeMillis();
            if (restingTimestamp > 0) {
                countDownView.startCountDown(restingTimestamp);
            } else {
                countDownView.setText(R.string.get_verification_code);
            }
        } else {
            countDownView.setText(R.string.get_verification_code);
        }
        // Starts disabled because codeRequested is still false here.
        updateVoiceCodeButton(false);
        countDownView.setOnClickListener(this);
        voiceCodeView.setOnClickListener(this);
    }

    /**
     * The voice option is enabled only after a code request has started, when the caller's
     * condition holds and StringUtils.isNotBlank accepts the current number. Passing false always disables it.
     */
    private void updateVoiceCodeButton(boolean baseCondition) {
        if (codeRequested && baseCondition && (StringUtils.isNotBlank(phoneNumberEdit.getText().toString()))) {
            voiceCodeView.setTextColor(getResources().getColor(R.color.title_color));
            voiceCodeView.setEnabled(true);
        } else {
            voiceCodeView.setTextColor(getResources().getColor(R.color.action_bar_action_disabled_text));
            voiceCodeView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to commit, the countdown view's code request, or the voice-code
        // dialog.
        switch (v.getId()) {
            case R.id.commit:
                clickOnCommit();
                break;
            case R.id.request_verification_code:
                requestVerificationCode(false);
                break;
            case R.id.voice_code:
                showVoiceCodeDialog();
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. The order is number
     * format via Patterns.PHONE, code present, password present, then a password of at least 6
     * characters, so a 5-character password is rejected. The number sent is the region code text
     * followed by the field text.
     */
    private void clickOnCommit() {
        if (!Patterns.PHONE.matcher(phoneNumberEdit.getText().toString()).matches()) {
            contextHelper.showToast(R.string.toast_invalid_phone_numbers, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(verificationCodeEdit.getText().toString())) {
            contextHelper.showToast(R.string.toast_input_verification_code, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(passwordEdit.getText().toString())) {
            contextHelper.showToast(R.string.toast_input_password, Toast.LENGTH_SHORT);
        } else if (passwordEdit.getText().length() < 6) {
            contextHelper.showToast(R.string.toast_password_too_short, Toast.LENGTH_SHORT);
        } else {
            ChangePhoneTask task = getCommitTask();
            task.changePhone(regionCodeView.getText().toString() + phoneNumberEdit.getText().toString(), passwordEdit.getText().toString(), verificationCodeEdit.getText().toString(), false);
        }
    }


    private void requestVerificationCode(boolean voiceCode) {
        // Same Patterns.PHONE check as commit, applied to the field text without the region code.
        if (!Patterns.PHONE.matcher(phoneNumberEdit.getText().toString()).matches()) {
            contextHelper.showToast(R.string.toast_invalid_phone_numbers, Toast.LENGTH_SHORT);
        } else {
            String oldPhone = this.userService.getAppUserInfo().getPhoneNumber();
            String currentPhone = regionCodeView.getText().toString() + phoneNumberEdit.getText().toString();
            // Region code plus number is compared with the stored account number. Asking for a
            // code for the number already on the account is refused with a toast.
            if (currentPhone.equals(oldPhone)) {
                contextHelper.showToast(R.string.settings_change_phone_error, Toast.LENGTH_SHORT);
            } else {
                // The voiceCode flag is passed through unchanged, and the result arrives in
                // onEvent.
                HandlerRegistry.getInstance().getAccountPresenter().requestRegisterCodeVoice(this, currentPhone, voiceCode);

            }
        }
    }

    private void showVoiceCodeDialog() {
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(this, getResources().getDisplayMetrics(), getEventBus());
        builder.setMessage(R.string.send_voice_code);
        builder.setNegativeButton(R.string.dialog_message_voice_yzm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disables the voice option before sending. It stays disabled until a later phone
                // edit or countdown check turns it back on.
                updateVoiceCodeButton(false);
                requestVerificationCode(true);
            }
        });
        // The positive button only closes the dialog.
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
     * Builds the task once. Its success callback reads the region and number fields as they stand
     * when the reply arrives.
     */
    private ChangePhoneTask getCommitTask() {
        if (resetTask == null) {
            resetTask = new ChangePhoneTask(this) {
                @Override
                protected void onDataReceived(JsonNode data, JsonNode headers) {
                    // The old number must be read before setPhoneNumber below, because
                    // renamePrivateName needs both the old and the new value.
                    String oldNo = userService.getAppUserInfo().getPhoneNumber();
                    String newNo = regionCodeView.getText().toString() + phoneNumberEdit.getText().toString();
                    // Renames the directory returned by getCacheDir(true) to the one returned for
                    // the new number.
                    FileHelper.rename(app.getFileHelper().getCacheDir(true).getPath(), app.getFileHelper().getCacheDir(true, newNo).getPath());
                    // The response's Set-Cookie header replaces the stored cookie.
                    String cookie = headers.get("Set-Cookie").textValue();
                    userService.getAppUserInfo().setPhoneNumber(newNo);
                    userService.getAppUserInfo().setCookie(cookie);
                    // Persisted after both fields are set, so the saved info holds the new number
                    // and cookie together.
                    userService.persistentUserInfo();
                    prefHelper.renamePrivateName(oldNo, newNo);
                    contextToast.showToast(R.string.toast_reset_pno_succeeded, Toast.LENGTH_SHORT);
                    ChangePhoneNumberActivity.this.finish();
                }
            };
        }
        return resetTask;
    }


    private void showRegion(Country country) {
        regionNameView.setText(country.getName());
        regionCodeView.setText(country.getCode());
        if (phoneNumberFormatter == null) {
            phoneNumberFormatter = new AuthenticatorActivity.PhoneNumberFormatWatcher(11, phoneNumberEdit);
        }
        // The number formatter is only applied to +86 numbers
        phoneNumberEdit.removeTextChangedListener(phoneNumberFormatter);
        if (country.getCode().equals("+86")) {
            phoneNumberEdit.addTextChangedListener(phoneNumberFormatter);
        }
    }

    @Override
    public void onEvent(RespEventRequestVerificationCode event) {
        // On success the countdown runs the full 30000 ms and the timestamp is saved.
        // initCountDown uses that timestamp to resume the wait if the screen is reopened.
        if (event.isSuc()) {
            contextHelper.showToast(R.string.toast_quest_verification_code_succeeded, Toast.LENGTH_SHORT);
            updateVoiceCodeButton(false);
            countDownView.startCountDown(30000L);
            appFacade.getCommonStorage().updateLastRequestVerificationCodeTimestamp();

        } else {
            contextHelper.showToast(R.string.toast_quest_verification_code_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 6 is handled. Its "country" extra replaces the shown
        // region and re-applies the formatter rule.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    Country country = data.getParcelableExtra("country");
                    showRegion(country);
                    break;

            }
        }
    }
}
