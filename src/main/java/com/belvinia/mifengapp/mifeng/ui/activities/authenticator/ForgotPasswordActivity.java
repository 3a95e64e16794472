/*
 * Runs a two-step password reset inside one container. The first-step fragment collects the
 * number, country code and code, then calls onNextStep, which submits ForgotPasswordTask. On a
 * successful reply, the second-step fragment, built with the same three values, replaces the first
 * and is added to the back stack. A reply saying the number is not registered shows a dialog
 * offering to open AuthenticatorActivity. Other client errors go to the base task's handling.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.NextStepCallback;
import com.belvinia.mifengapp.mifeng.ui.fragments.reset.SubmitNewPasswordFragment;
import com.belvinia.mifengapp.mifeng.ui.fragments.reset.VerifyCodeFragment;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseMimiActivity implements NextStepCallback {
    private ForgotPasswordTask forgotTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Runs only on first creation. After recreation, the fragment manager restores the tagged
        // fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, getFirstStepFragment(), VerifyCodeFragment.class.toString()).commit();
        }

    }

    /**
     * One task per activity, created on first use and reused for every submit.
     */
    public ForgotPasswordTask getForgotTask() {
        if (forgotTask == null) {
            forgotTask = new ForgotPasswordTask(this);
        }
        return forgotTask;
    }

    @Override
    public void finishOnBack() {
        // Exit hook for the step fragments, which uses the default Back handling.
        super.onBackPressed();
    }


    @Override
    public void onNextStep(String phoneNumber, String code, String countryCode) {
        getForgotTask().submit(phoneNumber, code, countryCode);
    }


    /**
     * Reuses the fragment stored under its class-name tag if one exists, so no second copy is
     * made.
     */
    private Fragment getFirstStepFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VerifyCodeFragment.class.toString());
        if (fragment == null) {
            fragment = new VerifyCodeFragment();
        }
        return fragment;
    }


    /**
     * If a tagged fragment already exists it is returned as is, and the arguments passed here are
     * ignored.
     */
    private Fragment getSecondStepFragment(String phoneNumber, String countryCode, String code) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SubmitNewPasswordFragment.class.toString());
        if (fragment == null) {
            fragment = SubmitNewPasswordFragment.newInstance(phoneNumber, countryCode, code);
        }
        return fragment;
    }

    public static void start(Activity activity, String phoneNumber) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        // The number is passed on only when Patterns.PHONE accepts it. Otherwise the screen opens
        // with no preset number. The caller gets the result under request code 5.
        if (Patterns.PHONE.matcher(phoneNumber).matches()) {
            intent.putExtra("phoneNumber", phoneNumber);
        }
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded to the first-step fragment, whatever its request code.
            getFirstStepFragment().onActivityResult(requestCode,resultCode,data);

    }

    /**
     * submit stores the three values before calling execute, so postForgotRequest has them when
     * call runs.
     */
    class ForgotPasswordTask extends ProgressDialogTask {
        private String phoneNumber;
        private String verificationCode;
        private String countryCode;

        @Override
        public Object call() {
            return postForgotRequest();
        }

        protected ForgotPasswordTask(Activity activity) {
            super(activity);
        }

        public void submit(String phoneNumber, String verificationCode, String countryCode) {
            this.phoneNumber = phoneNumber;
            this.verificationCode = verificationCode;
            this.countryCode = countryCode;
            super.execute();
        }

        public JsonNode postForgotRequest() {
            Map<String,Object> params = new HashMap<String,Object>();
            // The server receives the country code and the number joined with no separator.
            params.put("pno",countryCode+phoneNumber);
            params.put("code",verificationCode);
            return httpHelper.post("forgot/v2", params);
        }


        @Override
        protected void onDataReceived(final JsonNode data, final JsonNode headers) {

            // addToBackStack lets Back pop the second step and return to code entry.
            ForgotPasswordActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.container, getSecondStepFragment(phoneNumber, countryCode, verificationCode), SubmitNewPasswordFragment.class.toString()).addToBackStack("").commit();
        }

        @Override
        protected void onClientError(int status, int errorCode, String msg) {
            // For unregistered numbers, the dialog shows the country code and the number grouped
            // by AppUtils.groupByFour. Its positive button starts AuthenticatorActivity with the
            // same number and code.
            if (errorCode == MobileErrorCode.PHONE_NOT_REGISTERED.getCode()) {
                TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(getContext(), getContext().getResources().getDisplayMetrics(), eventManager);
                builder.setMessage(ForgotPasswordActivity.this.getString(R.string.phone_not_registed_message, countryCode + " " + AppUtils.groupByFour(phoneNumber)));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.phone_not_registed_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AuthenticatorActivity.start(getContext(),phoneNumber,verificationCode);
                    }
                });
                builder.show();
            } else {
                // Any other client error uses the base task's handling.
                super.onClientError(status, errorCode, msg);
            }
        }
    }
}
