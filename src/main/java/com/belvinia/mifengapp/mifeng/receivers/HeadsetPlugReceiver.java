package com.belvinia.mifengapp.mifeng.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time by the screens that play voice messages, for
 * android.intent.action.HEADSET_PLUG; the sticky broadcast's "state" extra (1 plugged, 0
 * unplugged) goes to the listener.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    public interface HeadsetPlugListener {
        void onHeadsetPlugged();

        void onHeadsetUnplugged();
    }

    private HeadsetPlugListener listener;

    public HeadsetPlugReceiver(HeadsetPlugListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !intent.hasExtra("state")) {
            return;
        }
        if (intent.getIntExtra("state", 0) == 1) {
            listener.onHeadsetPlugged();
        } else {
            listener.onHeadsetUnplugged();
        }
    }
}
