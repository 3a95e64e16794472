/*
 * Covers the whole life of the lock password using three helpers that PasswordLockFailuresRuleTest
 * shares: lock reads the stored password, press taps digits on the lock keyboard, and lockScreen
 * clicks a settings control and returns the lock screen it starts. The test creates 1234 by
 * entering it twice and cycles the settings screen so that it is asked for the password. It then
 * changes the password to 5678 by giving the old one and the new one twice, and turns the lock off
 * by entering 5678. Each step is checked through the stored value, which must be null after
 * closing.
 */
package com.belvinia.mifengapp.mifeng.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PasswordLockActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PasswordLockSettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13: the password lock set on its settings screen (create), asked for when the app comes back, changed and closed. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockJobTest {

    static String lock() {
        // Reads lock_password from public preferences with null as the default, so null here means
        // no lock is stored.
        return AppFacade.instance().getPreferencesHelper().getPublic(String.class, "lock_password", null);
    }

    /** Types the digits on the lock screen's keyboard, as taps. */
    static void press(PasswordLockActivity screen, String digits) {
        // Each digit key is found inside the keyboard by its tag, the digit as a string; a
        // character with no such key makes findViewWithTag return null, and the click then throws.
        for (char c : digits.toCharArray()) screen.findViewById(R.id.password_keyboard).findViewWithTag(String.valueOf(c)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the keyboard unlocks after its pause
    }

    /**
     * The lock screen returned is the one started by clicking the control with this id on the
     * settings screen.
     */
    static PasswordLockActivity lockScreen(ActivityController<PasswordLockSettingsActivity> settings, int id) {
        settings.get().findViewById(id).performClick();
        return StandIn.started(PasswordLockActivity.class).get();
    }

    @Test
    public void createAskOnReturnChangeAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700013001");
        ActivityController<PasswordLockSettingsActivity> settings = Robolectric.buildActivity(PasswordLockSettingsActivity.class).setup();
        PasswordLockActivity create = lockScreen(settings, R.id.check_box);
        press(create, "1234");
        press(create, "1234");
        assertEquals("1234", lock());

        settings.pause().stop();   // the app leaves the foreground, then comes back
        shadowOf(app).clearNextStartedActivities();
        settings.restart().start().resume();
        PasswordLockActivity asked = StandIn.started(PasswordLockActivity.class).get();
        press(asked, "1234");
        // The correct password leads on to NavigationActivity, which is read as the next recorded
        // start.
        assertEquals(NavigationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PasswordLockActivity change = lockScreen(settings, R.id.change_password_lock);
        press(change, "1234");
        // Changing takes three entries in order: the current password, then the new one twice.
        press(change, "5678");
        press(change, "5678");
        assertEquals("5678", lock());

        settings.pause().resume();
        // The same check_box that created the lock now closes it, and one correct entry of the
        // current password is enough to clear the stored value.
        PasswordLockActivity close = lockScreen(settings, R.id.check_box);
        press(close, "5678");
        assertNull(lock());
    }
}
