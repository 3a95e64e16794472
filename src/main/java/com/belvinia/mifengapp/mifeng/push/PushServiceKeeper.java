/*
 * A broadcast receiver that, on any broadcast it gets, relaunches PushService with the keep-alive
 * flag, so the service reschedules its alarm and reconnects if offline or resubscribes if online.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restarts the push service with the keep-alive flag when its broadcast arrives.
 */
public class PushServiceKeeper extends BroadcastReceiver {
    public static String ACTION_SERVICE_KEEPER = "com.qualeto.android.SERVICE_KEEPER";
	private Logger logger = LoggerFactory.getLogger(PushServiceKeeper.class);
	public void onReceive(Context context, Intent intent) {
		logger.info("onReceive, keep service running.");
	    com.belvinia.mifengapp.mifeng.push.PushService.launch(AvatarUtils.BroadcastActions.mqttServiceKeepAliveAction);
	}
}
