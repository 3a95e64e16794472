/*
 * Handles the repeating alarm that AnalyticsTracker schedules. On each "repeating" broadcast it
 * flushes queued analytics events and restarts the tracker's timer.
 */
package com.belvinia.mifengapp.mifeng.utils.analy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    private AnalyticsTracker scheduler;

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduler = AnalyticsTracker.getInstance();

        if (intent.getAction().equals("repeating")) {
            long lastUploadTime = scheduler.getLastUploadTime();
            scheduler.getElapsedSinceUpload();
            // The tracker only stores current clock times here, so this check holds once the
            // tracker exists.
            if (lastUploadTime > 0)
                AnalysisManager.getInstance().flush();

            scheduler.resetTimer();
        }

    }
}
