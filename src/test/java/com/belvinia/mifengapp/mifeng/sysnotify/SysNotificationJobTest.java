package com.belvinia.mifengapp.mifeng.sysnotify;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J16: the system notifications list (sys_notifications) and one opened in full (sys_notification/{id}). */
@RunWith(RobolectricTestRunner.class)
public class SysNotificationJobTest {

    @Test
    public void listsTheNotificationsAndOpensOne() {
        Store.User me = StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700016001");
        StandIn.backend().store.sendSysNotification(me, "社区公约更新", "新的社区公约今天起生效");
        SysNotificationActivity list = Robolectric.buildActivity(SysNotificationActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.notification_list);
        StandIn.idleUntil(() -> Screens.shown(rows).contains("社区公约更新"), 10000);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        SysNotificationDetailActivity detail = StandIn.started(SysNotificationDetailActivity.class).get();
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        StandIn.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("新的社区公约今天起生效"), 10000);
    }
}
