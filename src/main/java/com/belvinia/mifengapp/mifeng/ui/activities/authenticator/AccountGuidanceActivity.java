/*
 * Entry screen shown before sign-in: after a 350 ms delay it fades in a register and a login
 * button, each of which logs a tracking event and opens AuthenticatorActivity, and it also starts
 * an update check when created. When a later intent arrives flagged as a successful
 * authentication, it launches NavigationActivity and closes itself.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.UpdateChecker;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

public class AccountGuidanceActivity extends BaseMimiActivity {

    private Button registerButton;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_guidance);

        initViews();
        prefetchData(false);
    }

    private void initViews(){
        registerButton = (Button)findViewById(R.id.button_register);
        loginButton = (Button)findViewById(R.id.button_login);

        // The no-argument Handler binds to the calling thread's looper, the main thread in
        // onCreate, so the Runnable may touch the views; each button becomes visible as its
        // fade-in starts.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerButton.startAnimation(AnimationUtils.loadAnimation(registerButton.getContext(), R.anim.rege_button_fade_in));
                registerButton.setVisibility(View.VISIBLE);
                loginButton.startAnimation(AnimationUtils.loadAnimation(registerButton.getContext(), R.anim.login_button_fade_in));
                loginButton.setVisibility(View.VISIBLE);
            }
        }, 350);
    }

    /**
     * Empty override, so the base class's returnToFeed does nothing on this screen.
     */
    @Override
    protected void returnToFeed() {}

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only runs activityService.finishAll().
        activityService.finishAll();
    }

    //通知登录成功
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose authenticateSuccess extra is true does anything; the two extras
        // passed on default to false when missing.
        if (intent.getBooleanExtra("authenticateSuccess", false)) {
            NavigationActivity.startWithGuide(this, intent.getBooleanExtra("guide_setting_organization", false),
                    intent.getBooleanExtra("is_new_user", false));
            //关闭引导
            this.finish();
        }
    }

    public void clickOnLogin(View view) {
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_LOGIN);
        // Login passes mode 1 and register passes 2 to AuthenticatorActivity.start.
        AuthenticatorActivity.start(AccountGuidanceActivity.this, 1);
    }

    public void clickOnRegister(View view) {
        EventReporter.onEvent(EventReporter.TrackingEvent.REGISTER_CLICK_ON_JOIN);
        AuthenticatorActivity.start(AccountGuidanceActivity.this, 2);
    }

    private void prefetchData(boolean manual) {
        UpdateChecker mUpdateChecker = new UpdateChecker(this, manual, false);
        mUpdateChecker.execute();
    }
}
