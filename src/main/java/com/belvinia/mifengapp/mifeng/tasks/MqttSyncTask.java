/*
 * Syncs the push (MQTT) connection settings. call() posts to "android/push/sync", adding the
 * cached client id when a readable one exists. It then builds a new PushService.MqttConf from the
 * response data and writes it to the private "mqtt" file. onDataReceived asks PushService to apply
 * the update, and failures retry up to three runs. The constructor also calls the app state
 * service's check().
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * mqtt同步任务
 */
public class MqttSyncTask extends HttpAsyncTask {
    private int retryCount;
    private FileHelper fileHelper;

    public MqttSyncTask(Context context) {
        super(context, true);
        AppFacade.instance().getAppStateService().check();

        fileHelper = AppFacade.instance().getFileHelper();
    }

    @Override
    public Object call() throws IOException {
        return syncMqttConf();
    }

    public JsonNode syncMqttConf() throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        // A missing or unreadable cache is only logged, and the sync then goes out without
        // client_id instead of failing.
        try {
            PushService.MqttConf mqttConf = fileHelper.readPrivate("mqtt", PushService.MqttConf.class);
            //如果客户端id存在，则加上参数
            if (mqttConf != null && mqttConf.getClientId() != null) {
                params.put("client_id", mqttConf.getClientId());
            }
        } catch (Exception e) {
            logger.warn("mqtt cache file is broken!", e);
        }

        JsonNode response = httpHelper.post("android/push/sync", params);
        JsonNode mqttNode = getResponseData(response);

        // Each of the first five fields is read by name from the response data node; the last two
        // constructor arguments are passed as null.
        PushService.MqttConf mqtt = new PushService.MqttConf(
                httpHelper.parse(mqttNode, String.class, "server"),
                httpHelper.parse(mqttNode, String.class, "clientId"),
                httpHelper.parse(mqttNode, AvatarUtils.TypeReferences.listStringTypeRef, "topics"),
                httpHelper.parse(mqttNode, String.class, "userName"),
                httpHelper.parse(mqttNode, String.class, "password"), null, null);

        fileHelper.writePrivate("mqtt", mqtt);
        logger.debug("MQtt == " + mqtt + " ==");

        // The whole response is returned, not the extracted data node.
        return response;
    }

    @Override
    protected void onDataReceived(JsonNode data, JsonNode meta) {
        Log.e("onDataReceived","onDataReceived");
        PushService.launch(PushService.ACTION_MQTT_CONF_UPDATE);
    }

    @Override
    public void execute() {
        cancel();
        super.execute();
    }

    @Override
    protected void onOwnException(Exception exception) {
        Log.e("onDataReceived","onOwnException");
        // 最多执行3次
        retryCount++;
        // With retryCount at 1 or 2 the task runs again; at 3 it stops, for at most three runs in
        // total.
        if (retryCount < 3) {
            execute();
        }
    }
}
