package com.belvinia.mifengapp.mifeng.push;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.tasks.MqttSyncTask;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J2: the push sync (android/push/sync) hands PushService the stand-in's broker; PushService connects and
 * subscribes, and a chat message another user sends reaches the app by push and becomes a chat in its list.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void messageFromAnotherUserArrivesByPush() {
        MainApplication app = MainApplication.getInstance();
        Store.User me = StandIn.signInApp(app, "13800002001");
        Store.User other = StandIn.signUp("13800002002");

        new MqttSyncTask(app).execute();
        StandIn.startPush(app, me);

        final String chatId = StandIn.call("POST", "chat/message", StandIn.form("userId", me.id, "content", "你好"),
                StandIn.cookie(other)).path("data").path("chatId").asText();
        StandIn.idleUntil(() -> AppFacade.instance().getChatSessionStorage().getChatSessionById(chatId) != null, 15000);
    }
}
