package com.belvinia.mifengapp.mifeng.sysnotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.sysnotify.DailyReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J17: the daily report (dailyReport) lists the day's liked secrets; a tap opens the secret. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportJobTest {

    @Test
    public void listsTheLikedSecretAndOpensIt() {
        Store.User author = StandIn.signUp("13700017001");
        Store.User fan = StandIn.signUp("13700017002");
        String sid = StandIn.call("POST", "secret/create", StandIn.form("content", "今天最受欢迎的秘密", "type", "ALL"),
                StandIn.cookie(author)).path("data").path("secret").path("id").asText();
        StandIn.call("POST", "secret/like", StandIn.form("sid", sid), StandIn.cookie(fan));
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700017003");

        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        ListView rows = (ListView) report.findViewById(R.id.list);
        StandIn.idleUntil(() -> Screens.shown(rows).contains("今天最受欢迎的秘密"), 10000);
        shadowOf(app).clearNextStartedActivities();
        Screens.row(rows, "今天最受欢迎的秘密").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), opened.getComponent().getClassName());
    }
}
