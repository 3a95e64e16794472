package com.belvinia.mifengapp.mifeng.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The push service's keep-alive alarm: while scheduled, PushServiceKeeper is woken every few
 * minutes and relaunches the service, which reconnects when it has lost the broker.
 */
public class PushAlarmScheduler {

    private static final long INTERVAL = 5 * 60 * 1000L;

    private final Context context;
    private final AlarmManager alarmManager;
    private final PendingIntent alarmIntent;

    public PushAlarmScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.context, PushServiceKeeper.class);
        intent.setAction(PushServiceKeeper.ACTION_SERVICE_KEEPER);
        alarmIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * (Re)starts the alarm; the first one comes one interval from now.
     */
    public void schedule() {
        alarmManager.cancel(alarmIntent);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, alarmIntent);
    }

    public void cancel() {
        alarmManager.cancel(alarmIntent);
    }
}
