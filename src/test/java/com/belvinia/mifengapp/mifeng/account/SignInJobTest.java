/*
 * Creates an account, then registers a device for it directly at StandIn's backend, using the
 * account's cookie. The app is then pointed at the backend and signs in with the same number and
 * password. Because the account already has another device, a device check must appear. Typing the
 * texted code must lead home, signed in, with the app's phone now added to the account.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.DeviceVerificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.VerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J7: signing in (login) on a phone the account has not used asks for device verification (device/verify_code), then signs in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Test
    public void signInOnANewDeviceAsksForTheTextedCode() {
        Store.User user = StandIn.signUp("13700007001");
        // This registers a device other than the app's phone, so the login that follows counts as
        // coming from a new device.
        StandIn.call("POST", "device", StandIn.form("imei", "the-users-old-phone"), StandIn.cookie(user));
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        AuthenticatorActivity.start(app, AuthenticatorActivity.TYPE_LOGIN);
        AuthenticatorActivity login = StandIn.started(AuthenticatorActivity.class).get();
        StandIn.type(login, R.id.phone_number, "13700007001");
        StandIn.type(login, R.id.password, "secret1");
        login.findViewById(R.id.commit).performClick();

        DeviceVerificationActivity check = StandIn.started(DeviceVerificationActivity.class).get();
        check.findViewById(R.id.upload_contact).performClick();
        VerificationActivity verify = StandIn.started(VerificationActivity.class).get();
        // Typing the code is the last step; the test then waits for home, with no separate submit
        // click.
        StandIn.type(verify, R.id.recharge_edit, StandIn.backend().store.codeFor("13700007001"));

        StandIn.started(NavigationActivity.class);
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());
        synchronized (StandIn.backend().store) {
            // The count is two: the device registered directly above plus the app's phone, added
            // by the verification.
            assertEquals(2, user.devices.size());
        }
    }
}
