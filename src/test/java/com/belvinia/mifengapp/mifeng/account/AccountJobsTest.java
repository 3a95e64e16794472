package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.DeviceVerificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.FindCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ForgotPasswordActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J6 sign up, J7 sign in on a new device, J8 reset password: from the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String passwordOf(String phone) {
        synchronized (StandIn.backend().store) {
            return StandIn.backend().store.userByPhone(phone).password;
        }
    }

    /** J6: number and password, the code texted for register/verify_code typed on the verification screen, register/v2 → home → guide. */
    @Test
    public void signUpWithTheTextedCodeLeadsHomeAndIntoTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_REGISTER);
        AuthenticatorActivity signUp = StandIn.started(AuthenticatorActivity.class).get();
        type(signUp, R.id.phone_number, "13700006001");
        type(signUp, R.id.password, "secret6");
        signUp.findViewById(R.id.commit).performClick();

        VerificationActivity verify = StandIn.started(VerificationActivity.class).get();
        type(verify, R.id.recharge_edit, StandIn.backend().store.codeFor("13700006001"));   // six characters submit

        NavigationActivity home = StandIn.started(NavigationActivity.class).get();
        assertTrue(home.getIntent().getBooleanExtra("is_new_user", false));
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());
        assertEquals("secret6", passwordOf("13700006001"));
        StandIn.started(FindCircleActivity.class);   // a new user's first guide screen
    }

    /** J7: signing in on a phone the account has not used asks for device verification (device/verify_code), then signs in. */
    @Test
    public void signInOnANewDeviceAsksForTheTextedCode() {
        Store.User user = StandIn.signUp("13700007001");
        StandIn.call("POST", "device", StandIn.form("imei", "the-users-old-phone"), StandIn.cookie(user));
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_LOGIN);
        AuthenticatorActivity login = StandIn.started(AuthenticatorActivity.class).get();
        type(login, R.id.phone_number, "13700007001");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.commit).performClick();

        DeviceVerificationActivity check = StandIn.started(DeviceVerificationActivity.class).get();
        check.findViewById(R.id.upload_contact).performClick();
        VerificationActivity verify = StandIn.started(VerificationActivity.class).get();
        type(verify, R.id.recharge_edit, StandIn.backend().store.codeFor("13700007001"));

        StandIn.started(NavigationActivity.class);
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());
        synchronized (StandIn.backend().store) {
            assertEquals(2, user.devices.size());
        }
    }

    /** J8: forgot password from the login screen: the texted code (forgot/v2), then a new password (reset_pwd). */
    @Test
    public void resetPasswordWithTheTextedCode() {
        StandIn.signUp("13700008001");
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_LOGIN);
        AuthenticatorActivity login = StandIn.started(AuthenticatorActivity.class).get();
        type(login, R.id.phone_number, "13700008001");
        login.findViewById(R.id.forgot_password).performClick();

        ForgotPasswordActivity forgot = StandIn.started(ForgotPasswordActivity.class).get();
        type(forgot, R.id.phone_number, "13700008001");
        forgot.findViewById(R.id.request_verification_code).performClick();
        StandIn.idleUntil(() -> StandIn.backend().store.codeFor("13700008001") != null, 10000);
        type(forgot, R.id.verification_code, StandIn.backend().store.codeFor("13700008001"));
        forgot.findViewById(R.id.next_step).performClick();
        StandIn.idleUntil(() -> forgot.findViewById(R.id.new_password) != null, 10000);
        type(forgot, R.id.new_password, "renewed8");
        type(forgot, R.id.repeat_new_password, "renewed8");
        forgot.findViewById(R.id.submit).performClick();

        StandIn.idleUntil(forgot::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        assertEquals("renewed8", passwordOf("13700008001"));
    }
}
