/*
 * Password-change form: a shared TextWatcher enables the commit button only while all three fields
 * hold text, and a commit click validates the input locally before handing the current and new
 * password to one reused ChangePasswordTask. The task posts them to the "change_pwd" endpoint, and
 * a reply carrying a Set-Cookie header counts as success: the cookie is stored in the persisted
 * user info and the screen closes. A wrong-password error code offers a dialog leading to
 * ForgotPasswordActivity, other client errors show the server's message, and exceptions show a
 * generic failure toast.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.service.UserService;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.belvinia.mifengapp.servermodels.status.MobileErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;

public class ChangePasswordActivity extends BaseMimiActivity implements View.OnClickListener{

    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView forgotPasswordView;
    private Button commitButton;
    /**
     * Created lazily on the first valid commit and reused for every later one.
     */
    private ChangePasswordTask changePasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initViews();
    }

    private void initViews() {
        currentPasswordInput = (EditText) findViewById(R.id.current_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.new_password_confirmation);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

        currentPasswordInput.addTextChangedListener(passwordWatcher);
        newPasswordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);
        // The watcher fires only on text changes, so the button starts disabled and greyed here
        // until all three fields have content.
        commitButton.setEnabled(false);
        commitButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
    }

    /**
     * Initialised with the instance, before onCreate, which works because its callbacks read the
     * input fields only after initViews has assigned them and text has changed.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each field gets both an isEmpty and a length check; whitespace-only text still
            // counts as filled, so such input enables the button and is rejected later by the
            // isBlank checks in clickOnCommit.
            if (StringUtils.isEmpty(currentPasswordInput.getText().toString())
                    || currentPasswordInput.getText().length() <= 0
                    ||StringUtils.isEmpty(newPasswordInput.getText().toString())
                    || newPasswordInput.getText().length() <= 0
                    ||StringUtils.isEmpty(confirmPasswordInput.getText().toString())
                    || confirmPasswordInput.getText().length() <= 0) {
                commitButton.setTextColor(getResources().getColor(R.color.button_un_enable_color));
                commitButton.setEnabled(false);
            }
            else {
                commitButton.setTextColor(Color.WHITE);
                commitButton.setEnabled(true);
            }
        }
    };

    public void clickOnCommit() {
        String currentPassword = currentPasswordInput.getText().toString();
        // The new password and its confirmation are trimmed but the current one is not, so "abcdef
        // " and "abcdef" count as matching, while a current password with surrounding spaces is
        // sent unchanged.
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (StringUtils.isBlank(currentPassword)) {
            contextHelper.showToast(R.string.toast_input_current_password, Toast.LENGTH_SHORT);
            return;
        }
        else if (StringUtils.isBlank(newPassword)) {
            contextHelper.showToast(R.string.toast_input_new_password, Toast.LENGTH_SHORT);
            return;
        }
        else if(newPassword.length() < 6){
            contextHelper.showToast(R.string.toast_input_new_password_too_short, Toast.LENGTH_SHORT);
            return;
        }
        else if (StringUtils.isBlank(confirmPassword)) {
            contextHelper.showToast(R.string.toast_input_new_password_confirmation, Toast.LENGTH_SHORT);
            return;
        }
        else if (!StringUtils.equals(newPassword, confirmPassword)) {
            contextHelper.showToast(R.string.toast_passwords_not_match, Toast.LENGTH_SHORT);
            return;
        }

        if (changePasswordTask == null) {
            changePasswordTask = new ChangePasswordTask(this);
        }
        changePasswordTask.startChange(currentPassword, newPassword);
    }

    public void clickOnForgotPassword() {
        ForgotPasswordActivity.start(this, "");
    }

    private class ChangePasswordTask extends ProgressDialogTask {

        private String oldPassword;
        private String newPassword;

        protected ChangePasswordTask(Activity context) {
            super(context);
        }

        @Override
        public Object call() {
            return requestChange();
        }

        /**
         * Sends the values set by startChange under the keys opwd and npwd; the returned JsonNode
         * is the result of call().
         */
        public JsonNode requestChange() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("opwd", oldPassword);
            params.put("npwd", newPassword);
            return httpHelper.post("change_pwd", params);
        }

        @Override
        protected void onDataReceived(JsonNode jsonData,
                                      JsonNode jsonHeader, Future<Void> future) {
            // Results of a cancelled run are dropped.
            if (future.isCancelled()) return;
            // Success is judged only by a Set-Cookie header; a reply without one, or with no
            // header at all, shows the server-error toast.
            if (jsonHeader != null && jsonHeader.has("Set-Cookie")) {
                String cookie = jsonHeader.get("Set-Cookie").textValue();
                try {
                    UserService.AppUserInfo userInfo = AppFacade.instance().getUserService().getAppUserInfo();
                    //更新cookie
                    userInfo.setCookie(cookie);
                    AppFacade.instance().getUserService().persistentUserInfo(userInfo);
                } catch (Exception e) {
                    // If reading or persisting the user info throws, the user is sent to
                    // AuthenticatorActivity in mode 1, the same mode the login button of
                    // AccountGuidanceActivity uses; the finally block closes this screen in both
                    // cases.
                    logger.warn("update cookie err", e);
                    //更新cookie失败了，重新进去登陆页面登陆
                    AuthenticatorActivity.start(context, 1);
                } finally {
                    ((Activity) this.context).finish();
                }
                ToastHelper.showToast(context, R.string.toast_change_password_succeeded, Toast.LENGTH_SHORT);
            } else {
                contextToast.showToast(R.string.toast_server_error, Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onClientError(int status, int clientCode, String message) {
            // Only the wrong-password code opens the reset dialog; its cancel button has no
            // listener, and the positive button opens ForgotPasswordActivity with an empty string,
            // as the forgot-password link does.
            if (clientCode == MobileErrorCode.ERROR_PASSWORD.getCode()) {
                TextSizedAlertDialogBuilder dialogBuilder = new TextSizedAlertDialogBuilder(
                        getContext(),
                        getContext().getResources().getDisplayMetrics(), eventManager);
                dialogBuilder.setMessage(R.string.reset_password_message);
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setPositiveButton(R.string.reset_password_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ForgotPasswordActivity.start(ChangePasswordActivity.this, "");
                    }
                });
                dialogBuilder.show();
            } else {
                // Any other client error shows the message text supplied with it.
                contextToast.showToast(message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onOwnException(Exception e) {
            contextToast.showToast(R.string.toast_change_password_failed, Toast.LENGTH_SHORT);
        }

        public void startChange(String oldPassword, String newPassword) {
            // cancel() runs before the fields are overwritten and execute() after, so every commit
            // goes through this one instance carrying the passwords that call() will read.
            cancel();
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
            execute();
        }

    }

    @Override
    public void onClick(View view) {
        // Both clickable views use this activity as listener and are told apart by view id.
        int id = view.getId();
        if (id == R.id.forgot_password) {
            clickOnForgotPassword();
        }
        else if (id == R.id.commit) {
            clickOnCommit();
        }
    }

    /**
     * Opens the screen with an intent carrying no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }
}
