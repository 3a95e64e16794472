/*
 * Turns comment push off on the server before the screen opens. It then checks that
 * PushNotificationActivity shows the secret_updated switch unchecked, and that clicking the switch
 * saves commentPushEnabled as true in the signed-in user's settings in the backend store.
 */
package com.belvinia.mifengapp.mifeng.setting;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.setting.PushNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCheckBoxItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J14: the push settings screen shows the server's settings (settings) and saves a switch turned on. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsJobTest {

    @Test
    public void showsAndSavesThePushSettings() {
        Store.User me = StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700014001");
        StandIn.call("POST", "settings", StandIn.form("commentPushEnabled", "false"), StandIn.cookie(me));
        PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
        SectionCheckBoxItemView comments = (SectionCheckBoxItemView) push.findViewById(R.id.secret_updated);
        // The switch reflects the server's settings only once they have loaded, so the test polls
        // for up to 10000 ms instead of checking at once.
        StandIn.idleUntil(() -> !comments.getCheckBox().isChecked(), 10000);

        comments.getCheckBox().performClick();
        StandIn.idleUntil(() -> {
            // The user's settings are read under the store's lock, as the write comes from request
            // handling that may run concurrently.
            synchronized (StandIn.backend().store) {
                return Boolean.TRUE.equals(me.settings.get("commentPushEnabled"));
            }
        }, 10000);
    }
}
