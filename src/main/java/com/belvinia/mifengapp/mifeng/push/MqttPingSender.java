/*
 * On each signal, checks network and MQTT client state and asks PushService either to reconnect (a
 * launch with a null action) or to ping (mqttPingAction). Nothing is done while the network is
 * unreachable.
 */
package com.belvinia.mifengapp.mifeng.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.NetworkHelper;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ping sender for keeping the mqtt connection.
 */
public class MqttPingSender extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(MqttPingSender.class);

    private MqttAsyncClient mqttClient;

    private NetworkHelper networkHelper = AppFacade.instance().getNetworkHelper();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!networkHelper.isConnected()) {
            logger.debug("Network is unreachable. Waiting for network available before reconnect.");
            return;
        } else if(!isClientConnected()) {
            logger.debug("Lost connect to the server, now reconnecting...");
            PushService.launch(null);
        } else {
            PushService.launch(AvatarUtils.BroadcastActions.mqttPingAction);
        }
    }

    /**
     * A null client counts as disconnected, which sends onReceive down the reconnect path.
     */
    private boolean isClientConnected() {
        return (mqttClient != null && mqttClient.isConnected());
    }

}
