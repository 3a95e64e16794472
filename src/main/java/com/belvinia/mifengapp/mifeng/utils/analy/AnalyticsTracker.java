/*
 * Schedules periodic analytics flushes with AlarmManager and records when the last flush or reset
 * happened. init must run before startRepeating or stopRepeating, since it sets the alarm manager
 * and the PendingIntent they use. The alarm broadcasts to AlarmReceiver, which flushes
 * AnalysisManager and calls resetTimer. Each scheduling, reset and flush method does nothing while
 * AnalysisManager.enabled is false.
 */
package com.belvinia.mifengapp.mifeng.utils.analy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class AnalyticsTracker {

    public static AnalyticsTracker instance;

    private Context context;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private long lastUploadTime;

    public static AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public AnalyticsTracker() {
        lastUploadTime = System.currentTimeMillis();
    }

    public void init(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("repeating");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // cancel matches the alarm that was set.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startRepeating() {
        if (!AnalysisManager.enabled)
            return;

        lastUploadTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.add(Calendar.SECOND, 1);
        // With RTC, 60000 is one minute past the epoch and already gone, so the first alarm is due
        // at once and later ones come roughly every minute. RTC alarms do not wake the device.
        alarmManager.setRepeating(AlarmManager.RTC, 60000, 60000, alarmIntent);
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public long getElapsedSinceUpload() {
        long elapsed = System.currentTimeMillis() - lastUploadTime;
        // Clamped at 0 if the clock has moved back.
        return elapsed > 0 ? elapsed : 0;
    }

    public void stopRepeating() {
        if (!AnalysisManager.enabled)
            return;

        alarmManager.cancel(alarmIntent);

        flushAndReset();
    }

    public void resetTimer() {
        if (!AnalysisManager.enabled)
            return;

        lastUploadTime = System.currentTimeMillis();
    }

    public void flushAndReset() {
        if (!AnalysisManager.enabled)
            return;

        long lastUploadTime = getLastUploadTime();
        getElapsedSinceUpload();
        if (lastUploadTime > 0)
            AnalysisManager.getInstance().flush();

        // Sets the field, not the local variable of the same name above.
        this.lastUploadTime = System.currentTimeMillis();
    }

}
