/*
 * Lets the user enter the code mailed to an organization address and submit it through the shared
 * OrganizationValidator. onCreate reads orgId and email from the intent built by start, registers
 * an observer for validation results, and starts a 30-second countdown. onNextClicked sends the
 * code, and the observer handles the answer in one of three ways: it marks validation done and
 * opens the organization detail screen, it does nothing for status -1, or it shows a toast. When
 * the countdown ends, the hint becomes a tappable resend link that mails the address again and
 * restarts the same timer. onDestroy undoes the observer registration and the timer started in
 * onCreate.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.services2.OrganizationValidator;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrgValidationResult;
import com.belvinia.mifengapp.mifeng.models.observers.OrgValidationObserver;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseNextActivity;
import com.belvinia.mifengapp.mifeng.utils.UserSettingsHelper;

import org.apache.commons.lang.StringUtils;

public class EmailValidationCodeActivity extends BaseNextActivity {

    private EditText codeInput;
    private OrganizationValidator validationService;
    private OrgValidationObserver validationObserver;

    private String orgId;
    private String email;
    private TextView countDownText;
    private CountDownTimer countDownTimer;

    /**
     * The extra keys "orgId" and "email" must match the keys that onCreate reads back.
     */
    public static void start(Activity activity, String orgId, String email) {
        Intent intent = new Intent(activity, EmailValidationCodeActivity.class);
        intent.putExtra("orgId", orgId);
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orgId = getIntent().getStringExtra("orgId");
        email = getIntent().getStringExtra("email");
        // The validator comes from HandlerRegistry, and the results of both validateCode and
        // validateEmail calls made here reach validationObserver.
        validationService = HandlerRegistry.getInstance().getOrganizationValidator();

        setContentView(R.layout.activity_email_validation_code);
        ((TextView) findViewById(R.id.email)).setText(email);
        codeInput = (EditText) findViewById(R.id.code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Re-runs updateNextButton on every edit so the submit action can follow isNextEnabled,
            // which only checks that the field is not empty.
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });

        validationObserver = new OrgValidationObserver() {
            @Override
            protected void onValidateEmailCode(OrgValidationResult result) {
                super.onValidateEmailCode(result);

                // Status 0 means the code was accepted. Two private preference flags are written,
                // privileges are rechecked, and the organization detail screen opens on top, while
                // this screen stays open.
                if (result.getStatusCode() == 0) {
                    preferencesHelper.savePrivate(false, "organizationValidationNeeded");
                    preferencesHelper.savePrivate(true, "first_organization_need_validation_reddot");
                    UserSettingsHelper.getInstance().checkPrivilege(EmailValidationCodeActivity.this, null, true);
                    OrgDetailActivity.start(EmailValidationCodeActivity.this);
                } else if (result.getStatusCode() == -1) {
                    // Status -1 returns without showing anything.
                    return;
                } else {
                    // Any other status shows the server message, or the generic failure string
                    // when that message is null or empty.
                    contextHelper.showToast(StringUtils.isEmpty(result.getErrMsg())
                            ? getString(R.string.toast_email_validation_code_failed)
                            : result.getErrMsg(), 0);
                }
            }
        };
        validationService.addObserver(validationObserver);
        countDownText = (TextView) findViewById(R.id.countDownString);
        // Runs for 30000 ms and ticks every 1000 ms, so onTick shows whole seconds left. For
        // example, 29999 ms left gives 29, because the integer division truncates.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(getString(R.string.email_validation_code_failed_hint, millisUntilFinished / 1000 + "秒后"));
            }

            @Override
            public void onFinish() {
                // The hint is formatted with an empty argument and then turned into a link. The
                // movement method is needed for the ClickableSpan to receive taps.
                countDownText.setText(createResendLink(getString(R.string.email_validation_code_failed_hint, ""), "重发邮件"));
                countDownText.setMovementMethod(LinkMovementMethod.getInstance());

            }
        };
        countDownTimer.start();
    }

    /**
     * The span starts at the first occurrence of resend and ends at the end of wholeText, so any
     * text after the label is clickable too.
     */
    private SpannableString createResendLink(String wholeText, String resend) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                resendEmail();
                // Clearing the movement method stops link clicks while the restarted countdown
                // runs. onTick then replaces the text, and onFinish restores the link.
                countDownText.setMovementMethod(null);
                countDownTimer.start();
            }
        };

        SpannableString spanned = new SpannableString(wholeText);
        int start = wholeText.indexOf(resend);
        int end = spanned.length();
        spanned.setSpan(new ClickListenerSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, keeping the paint's link color but without
     * an underline.
     */
    class ClickListenerSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener clickListener;

        public ClickListenerSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            this.clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected boolean isNextEnabled() {
        // Enabled as soon as the field holds one character; the format and length of the code are
        // left to the server.
        return codeInput.getText().length() != 0;
    }

    @Override
    protected String getNextLabel() {
        return getString(R.string.action_submit);
    }

    @Override
    protected void onNextClicked() {
        // The answer arrives asynchronously in validationObserver.onValidateEmailCode.
        validationService.validateCode(orgId, codeInput.getText().toString());
    }

    @Override
    protected void onDestroy() {
        validationService.deleteObserver(validationObserver);
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void resendEmail() {
        // Asks the validator to mail the same address again for the same orgId; the timer restart
        // is done by the caller.
        validationService.validateEmail(orgId, email);
    }
}
