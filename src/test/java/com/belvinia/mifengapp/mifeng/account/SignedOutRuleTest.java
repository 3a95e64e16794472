/*
 * Signs the app in, then resets the same account's password through direct StandIn calls with a
 * freshly requested verify code, so the app's session is no longer accepted. Opening
 * SettingsActivity then makes a request that meets that answer. The test expects
 * NavigationActivity started with the authenticationInvalid extra, then AuthenticatorActivity, and
 * the user service no longer authenticated. Started activities are cleared first so that
 * StandIn.started only finds what the settings screen causes.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** A session the server no longer knows (status 2) sends the app through home, signed out, to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutRuleTest {

    @Test
    public void signedOutAnswerReturnsThroughHomeToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13700101001");
        // The verify code has to be requested before reset_pwd, because the reset sends the code
        // that the store now holds for this phone.
        StandIn.call("POST", "register/verify_code", StandIn.form("pno", me.phone), null);
        StandIn.call("POST", "reset_pwd", StandIn.form("pno", me.phone, "pwd", "elsewhere1",
                "code", StandIn.backend().store.codeFor(me.phone)), null);   // reset on another phone ends this session
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildActivity(SettingsActivity.class).setup();   // its settings load meets status 2
        NavigationActivity home = StandIn.started(NavigationActivity.class).get();
        assertTrue(home.getIntent().getBooleanExtra("authenticationInvalid", false));
        StandIn.started(AuthenticatorActivity.class);
        assertFalse(AppFacade.instance().getUserService().isAuthenticated());
    }
}
