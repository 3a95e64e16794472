/*
 * Registers an account in the backend without signing the app in, routes the app to StandIn, and
 * submits the login form with a different password. The test waits for the server's error text as
 * a toast. It then checks that the user service is not authenticated and that no activity was
 * started, so the login screen stays in front.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login error answer (wrong password) shows the server's message and leaves the app signed out on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordRuleTest {

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        StandIn.signUp("13700102001");
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        // The phone number matches the account registered above, so the failure comes from the
        // password alone.
        StandIn.type(login, R.id.phone_number, "13700102001");
        StandIn.type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.commit).performClick();
        StandIn.idleUntil(() -> "密码错误".equals(StandIn.toast()), 10000);
        assertFalse(AppFacade.instance().getUserService().isAuthenticated());
        // A null next-started activity means the failed login opened no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
