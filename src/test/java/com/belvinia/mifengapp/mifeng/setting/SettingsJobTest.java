/*
 * Runs through the settings screen in one sequence. The server state is prepared first: another
 * user's secret is blocked by me and friend applications are turned off. The screen must mirror
 * that off state in private preferences and in its check box, and a click must turn it on at the
 * server. The blocked list must show the blocked secret, and clear cache must show its toast.
 * Rating must leave the screen open when no activity handles it. After confirming logout,
 * NavigationActivity must start flagged authenticationInvalid, AuthenticatorActivity must start,
 * the user must be unauthenticated, and the store must hold no token for me.
 */
package com.belvinia.mifengapp.mifeng.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.push.PushSetting;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.BlockedUserSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J12: settings loaded (settings) and saved, the blocked secrets (feed/blocked), clear cache, logout back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsLoadSaveListBlockedClearCacheAndLogOut() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13700012001");
        Store.User other = StandIn.signUp("13700012002");
        // The new secret's id is read from data.secret.id of the create reply and is passed to
        // feed/block as sid.
        String sid = StandIn.call("POST", "secret/create", StandIn.form("content", "被我屏蔽的秘密", "type", "ALL"),
                StandIn.cookie(other)).path("data").path("secret").path("id").asText();
        StandIn.call("POST", "feed/block", StandIn.form("sid", sid), StandIn.cookie(me));
        StandIn.call("POST", "settings", StandIn.form("friendApplicationEnabled", "false"), StandIn.cookie(me));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox friendApplications = (CheckBox) settings.findViewById(R.id.female_right_check_box);
        // Both conditions must hold: the preference shows the server's off value was stored
        // privately, and the unchecked box shows the view was updated to match.
        StandIn.idleUntil(() -> Boolean.FALSE.equals(AppFacade.instance().getPreferencesHelper().getPrivate(Boolean.class,
                PushSetting.FRIEND_APPLICATION_ENABLE.key(), null)) && !friendApplications.isChecked(), 10000);
        friendApplications.performClick();
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return Boolean.TRUE.equals(me.settings.get("friendApplicationEnabled"));
            }
        }, 10000);

        settings.findViewById(R.id.blocked_user_setting).performClick();
        BlockedUserSecretActivity blocked = StandIn.started(BlockedUserSecretActivity.class).get();
        ListView list = (ListView) blocked.findViewById(R.id.list);
        // Screens is named in full because it lives in the secret test package, not in this one.
        StandIn.idleUntil(() -> com.belvinia.mifengapp.mifeng.secret.Screens.shown(list).contains("被我屏蔽的秘密"), 10000);

        settings.findViewById(R.id.clear_cache).performClick();
        StandIn.idleUntil(() -> "轻松好多哦~".equals(StandIn.toast()), 10000);

        // With checkActivities(true), a start that no installed activity can handle throws as it
        // would on a device, so the click takes the path where no store app is found; the check is
        // switched off again right after so that later starts are not affected.
        shadowOf(app).checkActivities(true);   // no store app is installed: rating the app leaves the settings screen up
        settings.findViewById(R.id.score_setting).performClick();
        shadowOf(app).checkActivities(false);
        assertFalse(settings.isFinishing());

        // Earlier starts, such as the blocked list, are cleared so that the next recorded starts
        // are the ones that logout causes.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.logout_setting).performClick();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A positive button press confirms the logout, and the restarted NavigationActivity must
        // carry authenticationInvalid set to true.
        assertTrue(StandIn.started(NavigationActivity.class).get().getIntent().getBooleanExtra("authenticationInvalid", false));
        StandIn.started(AuthenticatorActivity.class);
        assertFalse(AppFacade.instance().getUserService().isAuthenticated());
        // The token is read under the store's lock, like the other reads of store state.
        synchronized (StandIn.backend().store) {
            assertNull(me.token);
        }
    }
}
