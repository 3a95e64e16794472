/*
 * Creates an account directly in StandIn's store, then tries to sign up again in the app with the
 * same number and a new password. After the texted code is typed, a dialog must appear while the
 * app is still signed out. Choosing its negative button must lead home, with the same store record
 * now holding the new password.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Application;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Signing up with a number already registered (PHONE_REGISTERED) asks first; "reset password" keeps that account with the new password. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredNumberRuleTest {

    @Test
    public void signUpWithARegisteredNumberCanResetThatAccount() {
        // The account exists in the store before the app is pointed at StandIn, so the app's
        // sign-up meets an already-registered number.
        Store.User user = StandIn.signUp("13700103001");
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_REGISTER);
        AuthenticatorActivity signUp = StandIn.started(AuthenticatorActivity.class).get();
        StandIn.type(signUp, R.id.phone_number, "13700103001");
        StandIn.type(signUp, R.id.password, "again103");
        signUp.findViewById(R.id.commit).performClick();
        VerificationActivity verify = StandIn.started(VerificationActivity.class).get();
        StandIn.type(verify, R.id.recharge_edit, StandIn.backend().store.codeFor("13700103001"));

        // The dialog button is looked up without being clicked, so the check below runs while the
        // dialog is still open and before any choice is made.
        StandIn.dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppFacade.instance().getUserService().isAuthenticated());
        StandIn.dialogButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // reset password
        // Waiting for home ensures the reset has completed before the store is read.
        StandIn.started(NavigationActivity.class);
        synchronized (StandIn.backend().store) {
            // Equality with the earlier record shows the existing account was kept, not replaced
            // by a new one.
            assertEquals(user, StandIn.backend().store.userByPhone("13700103001"));
            assertEquals("again103", user.password);
        }
    }
}
