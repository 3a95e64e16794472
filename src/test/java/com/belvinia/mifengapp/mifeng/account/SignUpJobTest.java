/*
 * Signs up through the app with a number and password, then takes the verification screen through
 * pause, stop and restart. Idling past its resend delay must leave both resend controls enabled.
 * The texted code, typed with a space in the middle, must be accepted and lead home, marked as a
 * new user, signed in and stored with the chosen password. The guide screen must follow.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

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

        ActivityController<VerificationActivity> screen = StandIn.started(VerificationActivity.class);
        VerificationActivity verify = screen.get();
        screen.pause().stop();   // off to read the SMS, and back: resending unlocks after its 30 s
        screen.restart().start().resume();
        // Idling 31 seconds outlasts the 30-second resend lock, counted from when the screen came
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(verify.findViewById(R.id.verification_String).isEnabled());
        assertTrue(verify.findViewById(R.id.voice_verification_String).isEnabled());
        String code = StandIn.backend().store.codeFor("13700006001");
        StandIn.type(verify, R.id.recharge_edit, code.substring(0, 3) + " " + code.substring(3));   // pasted with a space, six characters submit

        NavigationActivity home = StandIn.started(NavigationActivity.class).get();
        // The is_new_user extra is what marks home as reached through sign-up.
        assertTrue(home.getIntent().getBooleanExtra("is_new_user", false));
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());
        synchronized (StandIn.backend().store) {
            // The password stored for the number must be exactly what was typed on the sign-up
            // screen.
            assertEquals("secret6", StandIn.backend().store.userByPhone("13700006001").password);
        }
        StandIn.started(FindCircleActivity.class);   // a new user's first guide screen
    }
}
