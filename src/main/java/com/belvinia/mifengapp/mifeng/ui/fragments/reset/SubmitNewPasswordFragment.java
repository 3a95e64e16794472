/*
 * Collects a new password twice and sends it, together with the phone number, region and
 * verification code passed in as arguments, to a ResetPasswordTask. The text watcher only recolors
 * the submit button; the real checks run when the button is tapped, and only a form that passes
 * them starts the request. On success the activity is finished with RESULT_OK and the phone number
 * as result data.
 */
package com.belvinia.mifengapp.mifeng.ui.fragments.reset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ResetPasswordTask;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import org.apache.commons.lang.StringUtils;

public class SubmitNewPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText newPasswordEdit, repeatPasswordEdit;
    private Button submitButton;
    private ToastHelper toaster;
    private String phoneNumber, verificationCode,region;
    private ResetPasswordTask passwordResetRequester;


    /**
     * Note the parameter order: phone, region, code, each stored under its own key and read back
     * in onActivityCreated.
     */
    public static SubmitNewPasswordFragment newInstance(String phoneNum,String region, String code) {
        SubmitNewPasswordFragment fragment = new SubmitNewPasswordFragment();
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNum);
        args.putString("code", code);
        args.putString("region", region);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_new_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so the fields are set only after
        // the activity is created.
        newPasswordEdit = (EditText) getView().findViewById(R.id.new_password);
        repeatPasswordEdit = (EditText) getView().findViewById(R.id.repeat_new_password);
        submitButton = (Button) getView().findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // Assumes the fragment was made through newInstance; without arguments getArguments
        // returns null here.
        phoneNumber = getArguments().getString("phoneNumber");
        verificationCode = getArguments().getString("code");
        region = getArguments().getString("region");
        toaster = new ToastHelper(getActivity());

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the text color changes: white when both fields have text, the disabled
                // color otherwise. The button stays clickable either way.
                if ((newPasswordEdit.getText().length() > 0) && (repeatPasswordEdit.getText().length() > 0)) {
                    submitButton.setTextColor(Color.WHITE);
                } else {
                    submitButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
                }
            }
        };

        newPasswordEdit.addTextChangedListener(watcher);
        repeatPasswordEdit.addTextChangedListener(watcher);

    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure: empty new password, fewer than 6
        // characters, empty repeat, then mismatch. The length check counts raw characters, so
        // "abc12" (5) is rejected, while whitespace-only input is caught earlier by isBlank.
        if (StringUtils.isBlank(newPasswordEdit.getText().toString())) {
            toaster.showToast(R.string.toast_input_password, Toast.LENGTH_SHORT);
        } else if (newPasswordEdit.getText().toString().length() < 6) {
            toaster.showToast(R.string.toast_password_too_short, Toast.LENGTH_SHORT);
        } else if (StringUtils.isBlank(repeatPasswordEdit.getText().toString())) {
            toaster.showToast(R.string.toast_repeat_input_password, Toast.LENGTH_SHORT);
        } else if (!StringUtils.equals(newPasswordEdit.getText().toString(), repeatPasswordEdit.getText().toString())) {
            toaster.showToast(R.string.toast_passwords_not_match, Toast.LENGTH_SHORT);
        } else {
            // The task is built once and reused, so tapping submit again resends through the same
            // instance.
            if (passwordResetRequester == null) {
                passwordResetRequester = new ResetPasswordTask(getActivity()) {
                    @Override
                    protected void onDataReceived(JsonNode data, JsonNode info) {
                        super.onDataReceived(data,info);
                        // Flags contacts for refresh before returning the phone number to the
                        // caller and closing the activity.
                        app.getCommonStorage().setNotifyUpdateContacts(true);
                        Intent resultData = new Intent();
                        resultData.putExtra("phoneNumber", phoneNumber);
                        SubmitNewPasswordFragment.this.getActivity().setResult(Activity.RESULT_OK, resultData);
                        SubmitNewPasswordFragment.this.getActivity().finish();
                    }
                };
            }
            // Region and phone are joined with no separator, e.g. region "+86" and phone
            // "13800000000" give "+8613800000000"; the password is sent untrimmed.
            passwordResetRequester.startResetPassword(region+phoneNumber, verificationCode, newPasswordEdit.getText().toString());
        }
    }

}
