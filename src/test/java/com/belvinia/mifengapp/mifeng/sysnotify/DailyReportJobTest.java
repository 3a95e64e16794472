package com.belvinia.mifengapp.mifeng.sysnotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.DailyReportActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.TabViewHolder;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J17: the daily report (dailyReport) lists the day's liked secrets; a tap opens the secret and marks it read
 * (dailyReport/markRead), "全部已读" marks the rest (dailyReport/markRead/all), a long press removes one (dailyReport/delete).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportJobTest {

    /** The reader's daily report as the stand-in keeps it: each report's content, read or not. */
    static String stored(Store.User reader) {
        StringBuilder out = new StringBuilder();
        for (JsonNode r : StandIn.call("GET", "dailyReport", null, StandIn.cookie(reader)).path("data").path("dailyReports")) {
            out.append(r.path("content").asText()).append(r.path("read").asBoolean() ? " 已读\n" : " 未读\n");
        }
        return out.toString();
    }

    /** The count of the reader's unread reports the stand-in sends the app (unread/count, newDailyReportCount). */
    static int unread(Store.User reader) {
        return StandIn.call("GET", "unread/count", null, StandIn.cookie(reader)).path("data").path("newDailyReportCount").asInt();
    }

    /** The number the 我的日报 row in 我的 shows. */
    static String count(NavigationActivity home) {
        return ((DiscoverItemView) home.findViewById(R.id.item_daily_report)).getContent_text().getText().toString();
    }

    @Test
    public void listsOpensMarksReadAndRemoves() {
        Store.User author = StandIn.signUp("13700017001");
        Store.User fan = StandIn.signUp("13700017002");
        for (String content : new String[]{"今天最受欢迎的秘密", "也被赞过的秘密"}) {
            String sid = StandIn.call("POST", "secret/create", StandIn.form("content", content, "type", "ALL"),
                    StandIn.cookie(author)).path("data").path("secret").path("id").asText();
            StandIn.call("POST", "secret/like", StandIn.form("sid", sid), StandIn.cookie(fan));
        }
        Application app = RuntimeEnvironment.getApplication();
        NavigationActivity home = Screens.home("13700017003");   // a new user past the first-run guides, the app started again
        Store.User me = StandIn.backend().store.userByPhone("13700017003");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(TabViewHolder.MainTab.MINE.ordinal());
        StandIn.idleUntil(() -> "2".equals(count(home)), 10000);   // 我的日报 shows the two waiting
        home.findViewById(R.id.item_daily_report).performClick();

        DailyReportActivity report = StandIn.started(DailyReportActivity.class).get();
        ListView rows = (ListView) report.findViewById(R.id.list);
        StandIn.idleUntil(() -> Screens.shown(rows).contains("也被赞过的秘密"), 10000);
        shadowOf(app).clearNextStartedActivities();
        Screens.row(rows, "今天最受欢迎的秘密").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), opened.getComponent().getClassName());
        StandIn.idleUntil(() -> stored(me).contains("今天最受欢迎的秘密 已读") && stored(me).contains("也被赞过的秘密 未读")
                && unread(me) == 1 && "1".equals(count(home)), 10000);

        ((ViewGroup) report.findViewById(R.id.action_bar_actions)).getChildAt(0).performClick();   // 全部已读
        StandIn.idleUntil(() -> stored(me).contains("也被赞过的秘密 已读"), 10000);

        for (int i = 0; i < rows.getChildCount(); i++) {   // a long press on the row on screen, then "移除"
            TextView content = (TextView) rows.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && "也被赞过的秘密".equals(content.getText().toString())) rows.getChildAt(i).performLongClick();
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StandIn.idleUntil(() -> !Screens.shown(rows).contains("也被赞过的秘密") && !stored(me).contains("也被赞过的秘密"), 10000);
    }
}
