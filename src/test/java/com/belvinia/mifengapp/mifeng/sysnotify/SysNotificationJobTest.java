package com.belvinia.mifengapp.mifeng.sysnotify;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.chat.ChatScreens;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.SysNotificationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J16: a notification an operator posts shows as the chat list's system row, which opens the system notifications
 * list (sys_notifications); one opens in full (sys_notification/{id}). The row previews the newest notice's title, and
 * a notice pushed while the chat tab stays open becomes its preview. Listed once, the notices are read: the list
 * opened again leaves 全部已读 disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class SysNotificationJobTest {

    @Test
    public void listsTheNotificationsAndOpensOne() {
        Store.User me = StandIn.signUp("13700016001");
        StandIn.call("POST", "operator/sys_notification", StandIn.form("pno", me.phone, "title", "社区公约更新",
                "content", "新的社区公约今天起生效"), null);
        NavigationActivity nav = ChatScreens.chatTab(me);
        StandIn.idleUntil(() -> "社区公约更新".equals(preview(nav)), 10000);
        StandIn.call("POST", "operator/sys_notification", StandIn.form("pno", me.phone, "title", "夜间维护",
                "content", "今晚零点起维护一小时"), null);
        StandIn.idleUntil(() -> "夜间维护".equals(preview(nav)), 15000);   // pushed while the tab stays open
        ChatScreens.row(nav, "local_session_id_sys").performClick();
        SysNotificationActivity list = StandIn.started(SysNotificationActivity.class).get();
        ListView rows = (ListView) list.findViewById(R.id.notification_list);
        StandIn.idleUntil(() -> Screens.shown(rows).contains("社区公约更新"), 10000);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        SysNotificationDetailActivity detail = StandIn.started(SysNotificationDetailActivity.class).get();
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        StandIn.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("今晚零点起维护一小时"), 10000);

        detail.finish();
        list.finish();
        ChatScreens.row(nav, "local_session_id_sys").performClick();   // listed once (asRead), so both are read now
        SysNotificationActivity again = StandIn.started(SysNotificationActivity.class).get();
        StandIn.idleUntil(() -> !shadowOf(again).getOptionsMenu().findItem(R.id.action_clear).isEnabled(), 10000);   // 全部已读 off
    }

    /** The preview the chat list's system row shows. */
    private static String preview(NavigationActivity nav) {
        return ((TextView) ChatScreens.row(nav, "local_session_id_sys").findViewById(R.id.last_message)).getText().toString();
    }
}
