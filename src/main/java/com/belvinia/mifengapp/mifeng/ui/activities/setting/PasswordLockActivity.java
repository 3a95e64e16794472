/*
 * Runs one of four password-lock flows, picked by the "password_operation_type" extra: set a new
 * password (typed twice and compared), turn the lock off, change it (check the old one, then run
 * the set flow), or unlock the app. The keyboard widget reports typing and submission through the
 * listener callbacks, and onPasswordSubmitted checks each entry against the "lock_password" public
 * preference. On a match it finishes or switches mode. On a miss it clears the input after a short
 * delay and shows an error hint. Wrong entries when changing or unlocking count down
 * remainingAttempts. At zero, or when the user confirms "forgot password", logoutAndClearData
 * posts a logout and sends the user to the login screen.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.tasks.ProgressDialogTask;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.PasswordInputView;
import com.belvinia.mifengapp.mifeng.ui.widgets.PasswordKeyboard;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.TextSizedAlertDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Password lock activity.
 *
 */
public class PasswordLockActivity extends BaseMimiActivity implements PasswordInputView.OnPasswordInputListener, PasswordKeyboard.OnPasswordKeyboardKeyClickListener {

    private FileHelper fileHelper;
    private ImageView logoView;
    private TextView titleView;
    private PasswordInputView passwordInput;
    private PasswordKeyboard passwordKeyboard;
    /**
     * Holds the first entry of the set flow; null means the next entry is the first one. It is
     * reset to null on a mismatch, so the user must type both entries again.
     */
    private String firstPassword;
    /**
     * Changes at run time: a correct old password in CHANGE mode switches this to CREATE.
     */
    private PasswordOperationType operationType;
    private DisplayMetrics displayMetrics;

    /**
     * Created on the thread that builds the activity, so the delayed reset in resetInputAfterDelay
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Only CHANGE and VALID failures decrement this, so the fifth wrong entry in those modes
     * triggers the forced-logout dialog.
     */
    private int remainingAttempts = 5;

    /**
     * The title resource is used for the action bar. VALID has 0 because that mode hides the
     * action bar and never calls setTitle.
     */
    public enum PasswordOperationType {
        CREATE(R.string.title_password_lock_on),
        CLOSE(R.string.title_password_lock_close),
        CHANGE(R.string.title_password_lock_change),
        VALID(0);

        private int titleResId;

        PasswordOperationType(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * The enum travels as a Serializable extra and is read back under the same key in onCreate.
     */
    public static void start(Context context, PasswordOperationType password) {
        Intent intent = new Intent(context, PasswordLockActivity.class);
        intent.putExtra("password_operation_type", password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fileHelper = AppFacade.instance().getFileHelper();
        displayMetrics = getResources().getDisplayMetrics();

        // The screen must be started with this extra, as start does; without any extras
        // getExtras() returns null and this line throws.
        operationType = (PasswordOperationType) getIntent().getExtras().get(
                "password_operation_type");

        // Both branches inflate the same layout; only the unlock mode hides the action bar and
        // leaves the title unset.
        if (operationType == PasswordOperationType.VALID) {
            this.getActionBar().hide();
            setContentView(R.layout.activity_password_lock);
        } else {
            setContentView(R.layout.activity_password_lock);
            setTitle(operationType.getTitleResId());
        }

        initViews();

        // Only the unlock mode turns on the keyboard's valid mode and shows the logo.
        passwordKeyboard.setValidMode(operationType == PasswordOperationType.VALID);
        logoView.setVisibility(operationType == PasswordOperationType.VALID ? View.VISIBLE : View.GONE);

        passwordInput.setOnPasswordInputListener(this);
        passwordKeyboard.setOnPasswordKeyboardKeyClickListener(this);
        // firstPassword is still null here, so the set flow starts with the first-entry hint.
        updateHintText(operationType, false);
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.logo);
        titleView = (TextView) findViewById(R.id.title);
        passwordInput = (PasswordInputView) findViewById(R.id.password_input);
        passwordKeyboard = (PasswordKeyboard) findViewById(R.id.password_keyboard);
    }

    /**
     * Picks the hint from the mode and the error flag. In CREATE mode firstPassword also chooses
     * between the first-entry and confirm prompts, so callers must update firstPassword before
     * calling. For example, after the first entry the prompt is status_2, and after a mismatch it
     * is status_3. CLOSE and VALID use the same two strings.
     */
    private void updateHintText(PasswordOperationType operationType, boolean error) {
        if (operationType == PasswordOperationType.CREATE) {
            if (error) {
                titleView.setText(R.string.hint_input_password_status_3);
            } else if (firstPassword == null) {
                titleView.setText(R.string.hint_input_password_status_1);
            } else {
                titleView.setText(R.string.hint_input_password_status_2);
            }
        } else if (operationType == PasswordOperationType.CLOSE) {
            if (error) {
                titleView.setText(R.string.hint_input_password_status_5);
            } else {
                titleView.setText(R.string.hint_input_password_status_4);
            }
        } else if (operationType == PasswordOperationType.CHANGE) {
            if (error) {
                titleView.setText(R.string.hint_input_password_status_5);
            } else {
                titleView.setText(R.string.hint_input_password_status_6);
            }
        } else if (operationType == PasswordOperationType.VALID) {
            if (error) {
                titleView.setText(R.string.hint_input_password_status_5);
            } else {
                titleView.setText(R.string.hint_input_password_status_4);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While unlocking, Back sends the whole task to the background and marks the app inactive
        // instead of closing the lock screen, so it cannot be skipped.
        if (operationType == PasswordOperationType.VALID) {
            moveTaskToBack(true);
            MainApplication.setInactive(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPasswordLengthChanged(int length) {
        // Mirrors the number of keys typed into the dot display.
        passwordInput.input(length);
    }

    @Override
    public void onForgotPasswordClicked() {
        // Asks for confirmation; only the positive button logs out and clears the lock, and cancel
        // does nothing.
        TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                this, displayMetrics, eventBus);
        builder.setMessage(R.string.dialog_message_forgot_password_lock);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.dialog_button_forgot_password_lock_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndClearData();
                    }
                });
        builder.show();
    }

    @Override
    public void clearPasswordInput() {
        passwordInput.delete();
    }

    @Override
    public void onPasswordSubmitted(String password) {
        if (operationType == PasswordOperationType.CREATE) {
            // First entry of the set flow: remember it, clear the dots without an error, and show
            // the confirm prompt.
            if (firstPassword == null) {
                firstPassword = password;
                resetInputAfterDelay(false);
                updateHintText(operationType, false);
            } else {
                // StringUtils.equals is null-safe, so a null entry compared with a null
                // firstPassword still counts as equal.
                if (StringUtils.equals(password, firstPassword)) {
                    // The password is stored as given under "lock_password". The settings screens
                    // treat a non-blank value as "lock on".
                    preferencesHelper.savePublic(password, "lock_password");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A mismatch throws away the first entry, so the flow restarts from the first
                    // prompt.
                    firstPassword = null;
                    resetInputAfterDelay(true);
                    updateHintText(operationType, true);
                }
            }
        } else if (operationType == PasswordOperationType.CLOSE) {
            // The stored value defaults to null, so when no password is saved a non-null entry
            // never matches.
            if (StringUtils.equals(password,
                preferencesHelper.getPublic(String.class, "lock_password", null))) {
                // Removing the key turns the lock off for every screen that checks
                // "lock_password".
                preferencesHelper.removePublic("lock_password");
                setResult(RESULT_OK);
                finish();
            } else {
                resetInputAfterDelay(true);
                updateHintText(operationType, true);
            }
        } else if (operationType == PasswordOperationType.CHANGE) {
            if (StringUtils.equals(password,
                preferencesHelper.getPublic(String.class, "lock_password", null))) {
                // The old password matched. CHANGE never sets firstPassword, so switching to
                // CREATE starts a fresh two-entry set flow with the first-entry hint.
                resetInputAfterDelay(false);
                operationType = PasswordOperationType.CREATE;
                updateHintText(operationType, false);
            } else {
                resetInputAfterDelay(true);
                updateHintText(operationType, true);
                // Wrong entries in CREATE mode are not counted, only wrong old passwords.
                checkAttemptsExhausted();
            }
        } else if (operationType == PasswordOperationType.VALID) {
            if (StringUtils.equals(password,
                preferencesHelper.getPublic(String.class, "lock_password", null))) {
                // A correct unlock opens the main navigation on the FEED tab and removes the lock
                // screen.
                NavigationActivity.startWithTab(this, TabViewHolder.MainTab.FEED.name());
                finish();
            } else {
                resetInputAfterDelay(true);
                updateHintText(operationType, true);
                checkAttemptsExhausted();
            }
        }
    }

    @Override
    public void resetKeyboard() {
        // Lets the keyboard take input again.
        passwordKeyboard.setLocked(false);
    }

    /**
     * After 150 ms, clears the dots and unlocks the keyboard; when shouldClear is true it also
     * shows the input's error state.
     */
    private void resetInputAfterDelay(final boolean shouldClear) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordInput.reset();
                passwordKeyboard.setLocked(false);
                if (shouldClear) {
                    passwordInput.showError();
                }
            }
        }, 150l);
    }

    /**
     * Decrements before checking. Starting from 5, the fifth miss brings the count to 0 and opens
     * the dialog. Any later miss would open it again, because the check is <= 0.
     */
    private void checkAttemptsExhausted() {
        remainingAttempts--;
        if (remainingAttempts <= 0) {
            TextSizedAlertDialogBuilder builder = new TextSizedAlertDialogBuilder(
                    this, displayMetrics, eventBus);
            builder.setMessage(R.string.dialog_message_input_password_times);
            builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logoutAndClearData();
                }
            });
            // The dialog cannot be cancelled, so its single button, which logs out, is the only
            // way past it.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Logs out from a progress-dialog task and leaves for the login screen.
     */
    private void logoutAndClearData() {
        new ProgressDialogTask(this, R.string.logging_out) {
            @Override
            public Object call() {
                Map<String, Object> params = new HashMap<>();
                try {
                    // The push client id, if a readable "mqtt" file holds one, is sent as "pushId"
                    // with the logout. A file that cannot be read is only logged, and the logout
                    // goes ahead without it.
                    PushService.MqttConf mqttConf = fileHelper.readPrivate("mqtt",
                        PushService.MqttConf.class);
                    if (mqttConf != null && mqttConf.getClientId() != null) {
                        params.put("pushId", mqttConf.getClientId());
                    }
                } catch (Exception e) {
                    logger.warn("mqtt cache file is broken!", e);
                }

                return httpHelper.post("logout", params);
            }

            @Override
            protected void onFinally() {
                // Sets the "close_password_lock" flag, routes to login, and finishes the lock
                // screen.
                prefHelper.savePublic(true, "close_password_lock");
                AppUtils.goToLoginOnAuthInvalid();
                PasswordLockActivity.this.finish();
            }
        }.execute();
    }
}
