/*
 * Changes the account's mobile number on the server, sending the password, the new number, a
 * verification code and a flag that asks for data already tied to the new number to be deleted.
 * changePhone stores these values and starts the task, and call builds the request from them.
 * Client errors branch on the error number: a registered-number error offers a retry with deletion
 * enabled, a wrong-password error offers password reset, and any other code becomes a short toast.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ForgotPasswordActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Change mobile number.
 */
public class ChangePhoneTask extends ProgressDialogTask {

    private String newPhone;
    private String password;
    private String code;
    private boolean deleteNewPhoneData;

    protected ChangePhoneTask(final Activity activity) {
        super(activity);
    }

    /**
     * Each call overwrites all four fields, so the retry from the registered-number dialog reuses
     * the earlier values with only deleteNewPhoneData changed to true.
     */
    public void changePhone(final String newPhone, final String password, final String code,
                            final boolean deleteNewPhoneData) {
        this.newPhone = newPhone;
        this.password = password;
        this.code = code;
        this.deleteNewPhoneData = deleteNewPhoneData;

        super.execute();
    }

    public JsonNode sendChangePhoneRequest() {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("pwd", password);
        params.put("newPno", newPhone);
        params.put("code", code);
        params.put("deleteNewPnoData", deleteNewPhoneData);

        return httpHelper.post("change-pno", params);
    }

    @Override
    protected void onClientError(final int userId, final int errorNo, final String errorMessage) {
        // Errors are matched by numeric code, and codes not listed here fall through to a toast
        // with the server's message.
        if (errorNo == MobileErrorCode.PHONE_REGISTERED.getCode()) {//当前mobile已经注册
            showRegisteredDialog();
        } else if (errorNo == MobileErrorCode.ERROR_PASSWORD.getCode()) {//密码错误
            showPasswordErrorDialog();
        } else {
            ToastHelper.showToast(getContext(), errorMessage, Toast.LENGTH_SHORT);
        }
    }

    private void showRegisteredDialog() {
        // 修改失败弹出提示框
        final TextSizedAlertDialogBuilder popDialog = new TextSizedAlertDialogBuilder(getContext(), getContext()
                .getResources().getDisplayMetrics(), eventManager);
        popDialog.setMessage(R.string.phone_registed_message);
        // The negative button has no listener, so cancelling only closes the dialog.
        popDialog.setNegativeButton(R.string.phone_registed_cancle_btn, null);
        popDialog.setPositiveButton(R.string.phone_registed_continue_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Calls changePhone again with the stored number, password and code, this time
                // asking the server to delete the data on the new number.
                changePhone(newPhone, password, code, true);
            }
        }).show();
    }

    private void showPasswordErrorDialog() {
        final TextSizedAlertDialogBuilder popDialog = new TextSizedAlertDialogBuilder(getContext(), getContext()
                .getResources().getDisplayMetrics(), eventManager);
        popDialog.setMessage(R.string.error_password_message);
        popDialog.setNegativeButton(R.string.error_password_cancle_btn, null);
        popDialog.setPositiveButton(R.string.error_password_reset_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Passes the new number, not the current one, to the password reset screen.
                ForgotPasswordActivity.start((Activity) getContext(), newPhone);
            }
        }).show();
    }

    @Override
    public Object call() {
        return sendChangePhoneRequest();
    }

}
