/*
 * Creates an account in StandIn's store and opens the login screen. From there it goes to
 * ForgotPasswordActivity, requests a code, waits for the code to appear in the store and types it
 * in. It then fills in a new password on the second step. The screen must finish with RESULT_OK,
 * and the store record must hold the password exactly as typed, including its leading space.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ForgotPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J8: forgot password from the login screen: the texted code (forgot/v2), then a new password (reset_pwd). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    @Test
    public void resetPasswordWithTheTextedCode() {
        Store.User user = StandIn.signUp("13700008001");
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_LOGIN);
        AuthenticatorActivity login = StandIn.started(AuthenticatorActivity.class).get();
        StandIn.type(login, R.id.phone_number, "13700008001");
        login.findViewById(R.id.forgot_password).performClick();

        ForgotPasswordActivity forgot = StandIn.started(ForgotPasswordActivity.class).get();
        StandIn.type(forgot, R.id.phone_number, "13700008001");
        forgot.findViewById(R.id.request_verification_code).performClick();
        // The code is in the store only after the request reaches it, so the test polls before
        // typing it.
        StandIn.idleUntil(() -> StandIn.backend().store.codeFor("13700008001") != null, 10000);
        StandIn.type(forgot, R.id.verification_code, StandIn.backend().store.codeFor("13700008001"));
        forgot.findViewById(R.id.next_step).performClick();
        // The new-password field exists only once the next step has been shown, so the test waits
        // for the view itself.
        StandIn.idleUntil(() -> forgot.findViewById(R.id.new_password) != null, 10000);
        StandIn.type(forgot, R.id.new_password, " renewed8");   // sent as typed, as sign-in sends it
        StandIn.type(forgot, R.id.repeat_new_password, " renewed8");
        forgot.findViewById(R.id.submit).performClick();

        StandIn.idleUntil(forgot::isFinishing, 10000);
        // RESULT_OK is what the screen reports back to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        synchronized (StandIn.backend().store) {
            assertEquals(" renewed8", user.password);
        }
    }
}
