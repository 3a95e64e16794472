package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.FindCircleActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: number and password, the code texted for register/verify_code typed on the verification screen, register/v2 → home → guide. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @Test
    public void signUpWithTheTextedCodeLeadsHomeAndIntoTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_REGISTER);
        AuthenticatorActivity signUp = StandIn.started(AuthenticatorActivity.class).get();
        StandIn.type(signUp, R.id.phone_number, "13700006001");
        StandIn.type(signUp, R.id.password, "secret6");
        signUp.findViewById(R.id.commit).performClick();

        VerificationActivity verify = StandIn.started(VerificationActivity.class).get();
        StandIn.type(verify, R.id.recharge_edit, StandIn.backend().store.codeFor("13700006001"));   // six characters submit

        NavigationActivity home = StandIn.started(NavigationActivity.class).get();
        assertTrue(home.getIntent().getBooleanExtra("is_new_user", false));
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());
        synchronized (StandIn.backend().store) {
            assertEquals("secret6", StandIn.backend().store.userByPhone("13700006001").password);
        }
        StandIn.started(FindCircleActivity.class);   // a new user's first guide screen
    }
}
