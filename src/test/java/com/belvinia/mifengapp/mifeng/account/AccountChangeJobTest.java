/*
 * Signs a user in through StandIn, then uses SettingsActivity to open three screens in turn. Each
 * screen is awaited with StandIn.started, filled in with StandIn.type, submitted, and then waited
 * on until it is finishing. Results are checked against the user record in StandIn's store, read
 * under the store's lock, and against app state reached through AppFacade.
 */
package com.belvinia.mifengapp.mifeng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ChangePasswordActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.ChangePhoneNumberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.NeedAuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J9 from the settings screen: change password (change_pwd), change phone (change-pno), verify phone (userAuth). */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeJobTest {

    @Test
    public void changePasswordChangePhoneAndVerifyPhone() {
        // me is the store's record for this user, so the assertions further down see the changes
        // the app's requests made to it.
        Store.User me = StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700009001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.change_password_setting).performClick();
        ChangePasswordActivity password = StandIn.started(ChangePasswordActivity.class).get();
        StandIn.type(password, R.id.current_password, "secret1");
        StandIn.type(password, R.id.new_password, "secret9");
        StandIn.type(password, R.id.new_password_confirmation, "secret9");
        password.findViewById(R.id.commit).performClick();
        // The screen finishing is taken as the password change having completed before the phone
        // change starts.
        StandIn.idleUntil(password::isFinishing, 10000);

        // This is set before the number changes so the check after the change can show the setting
        // followed the user.
        AppFacade.instance().getCommonStorage().setEnterVote();   // a private setting of this user
        settings.findViewById(R.id.change_phone_number_setting).performClick();
        ChangePhoneNumberActivity phone = StandIn.started(ChangePhoneNumberActivity.class).get();
        StandIn.type(phone, R.id.phone_number, "13700009001");   // the account's own number is refused
        phone.findViewById(R.id.request_verification_code).performClick();
        assertEquals(phone.getString(R.string.settings_change_phone_error), StandIn.toast());
        StandIn.type(phone, R.id.phone_number, "13700009002");
        phone.findViewById(R.id.request_verification_code).performClick();
        // The code exists in the store only once the app's request has reached it, so the test
        // waits before reading it.
        StandIn.idleUntil(() -> StandIn.backend().store.codeFor("13700009002") != null, 10000);
        StandIn.type(phone, R.id.verification_code, StandIn.backend().store.codeFor("13700009002"));
        StandIn.type(phone, R.id.password, "secret9");
        phone.findViewById(R.id.commit).performClick();
        StandIn.idleUntil(phone::isFinishing, 10000);
        // Holding the store's monitor keeps these reads from interleaving with other code that
        // locks the same store.
        synchronized (StandIn.backend().store) {
            assertEquals("secret9", me.password);
            assertEquals("13700009002", me.phone);
        }
        AppFacade.instance().getPreferencesHelper().clean();   // read the private store afresh, as after a restart
        assertFalse(AppFacade.instance().getCommonStorage().isFirstEnterVote());   // kept under the new number

        settings.findViewById(R.id.auth_code).performClick();
        NeedAuthenticatorActivity verify = StandIn.started(NeedAuthenticatorActivity.class).get();
        StandIn.type(verify, R.id.phone_number, "13700009002");
        verify.findViewById(R.id.request_verification_code).performClick();
        StandIn.idleUntil(() -> StandIn.backend().store.codeFor("13700009002") != null, 10000);
        StandIn.type(verify, R.id.verification_code, StandIn.backend().store.codeFor("13700009002"));
        // This calls the activity's submit handler directly, passing no view, instead of clicking
        // a button.
        verify.clickOnButton(null);
        StandIn.dialogButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "thanks" → closes
        StandIn.idleUntil(verify::isFinishing, 10000);
        // Renewed cookies are what keep the session signed in after the phone number change.
        assertTrue(AppFacade.instance().getUserService().isAuthenticated());   // still signed in with the renewed cookies
    }
}
