/*
 * An IntentService that handles intents one at a time on a worker thread, rebroadcasting the
 * extras PushService put in, topic and payload, under the push message action and limited to this
 * app's package. From API 26 it enters the foreground in onCreate, since PushService starts it
 * with startForegroundService.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

/**
 * Forwards the extras of each received intent as a push message broadcast.
 */
public class PushTransferService extends IntentService {
    public PushTransferService() {
        this("PushTransferService");
    }

    public PushTransferService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            startForeground(R.id.push_service, PushService.foregroundNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent msgIntent = new Intent(AvatarUtils.BroadcastActions.pushMsgReceivedAction);
            msgIntent.putExtras(intent.getExtras());
            msgIntent.setPackage(getPackageName());
            // Lets the broadcast reach receivers even while the package is in the stopped state.
            msgIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(msgIntent);
        }
    }
}
