/*
 * Checks that five wrong lock passwords sign the user out. A lock password is written straight
 * into public preferences. The settings activity is then cycled through pause, stop, restart,
 * start and resume, so the app asks for the password as if returning from the background. After
 * five wrong entries made with PasswordLockJobTest.press, the neutral dialog button is pressed.
 * NavigationActivity and then AuthenticatorActivity must start, and the user service must no
 * longer be authenticated.
 */
package com.belvinia.mifengapp.mifeng.setting;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PasswordLockActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PasswordLockSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockFailuresRuleTest {

    /** Five wrong passwords when the app comes back sign the user out (logout) and lead to the login screen. */
    @Test
    public void fiveWrongTriesSignOut() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700013002");
        AppFacade.instance().getPreferencesHelper().savePublic("1234", "lock_password");
        ActivityController<PasswordLockSettingsActivity> settings = Robolectric.buildActivity(PasswordLockSettingsActivity.class).setup();
        settings.pause().stop();
        // Clearing the starts recorded during setup leaves the lock screen started on return as
        // the next start the test looks for.
        shadowOf(app).clearNextStartedActivities();
        settings.restart().start().resume();
        PasswordLockActivity asked = StandIn.started(PasswordLockActivity.class).get();
        // Each press ends with a 200 ms idle, so the five tries are handled one after another, and
        // 0000 never matches the stored 1234, so every try fails.
        for (int i = 0; i < 5; i++) PasswordLockJobTest.press(asked, "0000");
        StandIn.dialogButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        StandIn.started(NavigationActivity.class);
        StandIn.started(AuthenticatorActivity.class);
        assertFalse(AppFacade.instance().getUserService().isAuthenticated());
    }
}
