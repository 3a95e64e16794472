/*
 * Privacy screen that shows whether the password lock is on, links to the lock settings, and
 * offers an unlink action. The caller starts it for a result, and showUnlinkDialog sets RESULT_OK.
 * Unlinking is offered only when the time stored in "last_unlink_date" passes
 * AppUtils.isOlderThanDay, and a successful unlink updates that time.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.HttpAsyncTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionTextItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

/**
 * Privacy settings activity.
 *
 */
public class PrivacySettingsActivity extends BaseMimiActivity implements SectionTextItemView.TextItemListener {

    private SectionTextItemView unlinkItem;
    private TextView lockStatusView;
    private DisplayMetrics displayMetrics;

    /**
     * Started for a result, so the caller gets the RESULT_OK set while unlinking.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PrivacySettingsActivity.class),
            34);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_privacy_settings);
        initViews();

        unlinkItem.setListener(this);
    }

    private void initViews() {
        lockStatusView = (TextView) findViewById(R.id.password_lock_status);
        unlinkItem = (SectionTextItemView) findViewById(R.id.unlink_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked in onResume so the status is up to date after returning from the lock settings
        // screen.
        boolean isPasswordLockEmpty = StringUtils.isBlank(
            preferencesHelper.getPublic(String.class, "lock_password", null));
        if (isPasswordLockEmpty) {
            lockStatusView.setText(R.string.password_lock_disabled);
        } else {
            lockStatusView.setText(R.string.password_lock_enabled);
        }
    }

    @Override
    public void onTextClick(SectionTextItemView itemView) {

        // Only the unlink item has this listener; other ids are ignored.
        switch (itemView.getId()) {
            case R.id.unlink_setting:
                showUnlinkDialog();
                break;

            default:
                break;
        }
    }

    public void clickOnPasswordLock(View view) {
        PasswordLockSettingsActivity.start(this);
    }

    private void showUnlinkDialog() {
        // The result is set as soon as the dialog opens, even if the user then cancels.
        setResult(RESULT_OK);
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                this, displayMetrics, eventBus);
        // Defaults to 0 when no unlink has been recorded.
        long unlinkDate = preferencesHelper.getPrivate(long.class, "last_unlink_date",
            0l);
        // When the check passes, the dialog asks for confirmation. Otherwise it only shows the
        // "forbidden" message with a single button.
        if (AppUtils.isOlderThanDay(unlinkDate)) {
            builder.setMessage(R.string.dialog_message_setting_unlink);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, posts "unlink" with no parameters. On success it stores the
                    // current time, shows a success toast and sets RESULT_OK. On failure it only
                    // shows a toast and leaves the date unchanged.
                    new HttpAsyncTask(PrivacySettingsActivity.this) {
                        @Override
                        public Object call() {
                            return sendUnlinkRequest();
                        }

                        public JsonNode sendUnlinkRequest() {
                            return httpHelper.post("unlink", Collections.emptyMap());
                        }

                        @Override
                        protected void onDataReceived(JsonNode data, JsonNode extras) {
                            // This time is what the next showUnlinkDialog passes to
                            // AppUtils.isOlderThanDay.
                            prefHelper.savePrivate(System.currentTimeMillis(),
                                "last_unlink_date");
                            contextToast.showToast(R.string.toast_unlink_success, Toast.LENGTH_SHORT);
                            PrivacySettingsActivity.this.setResult(RESULT_OK);
                        }

                        @Override
                        protected void onOwnException(Exception e) {
                            contextToast.showToast(R.string.toast_unlink_failed, Toast.LENGTH_SHORT);
                        }
                    }.execute();
                }
            });
        } else {
            builder.setMessage(R.string.dialog_message_setting_unlink_forbidden).setNeutralButton(
                R.string.default_negative_button_text_only, null);
        }
        builder.show();
    }
}
