/*
 * Shows whether the password lock is on and opens PasswordLockActivity to turn it on, turn it off,
 * or change it. onResume reads the stored password again each time, so coming back from the lock
 * screen refreshes the checkbox and shows or hides the change-password row.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.apache.commons.lang.StringUtils;

/**
 * Password lock settings activity.
 *
 */
public class PasswordLockSettingsActivity extends BaseMimiActivity {

    private TextView titleView;
    private TextView descView;
    private CheckBox checkBox;
    private View lineView;
    private TextView changePasswordView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordLockSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_lock_settings);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.password_lock_title);
        descView = (TextView) findViewById(R.id.password_lock_desc);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        lineView = findViewById(R.id.line);
        changePasswordView = (TextView) findViewById(R.id.change_password_lock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock counts as on when "lock_password" is not blank. The divider and the
        // change-password row are shown only in that case.
        boolean isPasswordLockActive = StringUtils.isNotBlank(
            preferencesHelper.getPublic(String.class, "lock_password", null));
        checkBox.setChecked(isPasswordLockActive);
        AppUtils.setVisibilityIfChanged(lineView, isPasswordLockActive ? View.VISIBLE : View.GONE);
        AppUtils.setVisibilityIfChanged(changePasswordView, isPasswordLockActive ? View.VISIBLE : View.GONE);
    }

    public void clickOnCheckBox(View view) {
        // checked is the opposite of the box's state when the click is handled. true opens the
        // CLOSE flow and false the CREATE flow. The box is reset from storage on the next
        // onResume, whatever the lock screen does.
        boolean checked = !checkBox.isChecked();
        PasswordLockActivity.PasswordOperationType type = checked
                ? PasswordLockActivity.PasswordOperationType.CLOSE
                : PasswordLockActivity.PasswordOperationType.CREATE;

        PasswordLockActivity.start(this, type);

        // Reports "0" when the CLOSE flow is opened and "1" for CREATE.
        EventReporter.reportEventWithValueToUmeng(EventReporter.TrackingEvent.PASSWORD_LOCK, checked ? "0" : "1");
    }

    public void clickOnChangePasswordLock(View view) {
        // Opens the flow that checks the old password and then asks for a new one twice.
        PasswordLockActivity.start(this, PasswordLockActivity.PasswordOperationType.CHANGE);
    }
}
