package com.belvinia.mifengapp.mifeng.utils.analy;

import android.app.AlarmManager;
import android.content.Context;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * J4: with a screen in front AnalyticsTracker keeps an alarm; an event the app queued (a secret viewed)
 * goes to statistic/event/collect when the alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    @Test
    public void alarmFlushesQueuedEventsToTheCollector() throws Exception {
        MainApplication app = MainApplication.getInstance();
        StandIn.signInApp(app, "13800004001");   // its login screen is in front
        EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createViewSecretEvent("s1", "DETAIL", null));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the alarm goes off: its broadcast reaches the receiver it names
        new AlarmReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return StandIn.backend().store.events.toString().contains("VIEW_SECRET_DETAIL");
            }
        }, 10000);
    }
}
