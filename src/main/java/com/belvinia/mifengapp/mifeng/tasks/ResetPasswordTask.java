/*
 * Resets an account password: startResetPassword stores the phone number, code and new password
 * before execute(), and call() posts them to "reset_pwd" as "pno", "code" and "pwd". A successful
 * reply shows a success toast and a failure a failure toast; the fields stay on the instance after
 * the run.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordTask extends ProgressDialogTask {

    private String phone;
    private String code;
    private String password;

    @Override
    public Object call() {
        return resetPassword();
    }

    public ResetPasswordTask(Activity context) {
        super(context);
    }

    public JsonNode resetPassword() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pno", phone);
        params.put("code", code);
        params.put("pwd", password);
        JsonNode data = httpHelper.post("reset_pwd", params);
        return data;
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) {
        // The success toast goes through the static ToastHelper call with the raw context, unlike
        // the contextToast used for failures.
        ToastHelper.showToast(context, R.string.toast_reset_password_succeeded, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onOwnException(Exception e) {
        contextToast.showToast(R.string.toast_reset_password_failed, Toast.LENGTH_SHORT);
    }

    public void startResetPassword(String phone, String code, String password) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        execute();
    }
}
