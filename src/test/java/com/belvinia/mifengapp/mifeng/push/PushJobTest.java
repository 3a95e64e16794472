package com.belvinia.mifengapp.mifeng.push;

import static org.junit.Assert.assertFalse;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.entities.chat.SingleChatBase;
import com.belvinia.mifengapp.mifeng.tasks.MqttSyncTask;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J2: the push sync (android/push/sync) hands PushService the stand-in's broker; PushService connects and
 * subscribes, and a chat message another user sends reaches the app by push and becomes a chat in its list.
 * Messages pushed while the chat is closed stay unread (chat/new-messages with preview=true); once it is open, they are read.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void messageFromAnotherUserArrivesByPush() throws InterruptedException {
        MainApplication app = MainApplication.getInstance();
        Store.User me = StandIn.signInApp(app, "13800002001");
        Store.User other = StandIn.signUp("13800002002");

        new MqttSyncTask(app).execute();
        StandIn.startPush(app, me);

        final String chatId = StandIn.call("POST", "chat/message", StandIn.form("userId", me.id, "content", "你好"),
                StandIn.cookie(other)).path("data").path("chatId").asText();
        StandIn.idleUntil(() -> AppFacade.instance().getChatSessionStorage().getChatSessionById(chatId) != null, 15000);

        // more messages while the chat stays closed: the row counts them unread and the sender gets no read receipt
        final Store store = StandIn.backend().store;
        final Store.Pusher broker = store.pusher;
        final List<Object> toOther = new CopyOnWriteArrayList<>();
        store.pusher = (to, payload) -> { if (to.id.equals(other.id)) toOther.add(payload.get("TYPE")); broker.push(to, payload); };
        for (long n = 2; n <= 3; n++) {
            final long unread = n;
            StandIn.call("POST", "chat/message", StandIn.form("chatId", chatId, "content", "在吗" + n), StandIn.cookie(other));
            StandIn.idleUntil(() -> AppFacade.instance().getChatSessionStorage().getChatSessionById(chatId).getUnreadCount() == unread, 15000);
        }
        assertFalse(toOther.contains("CONVERSATION_MESSAGE_READ"));
        // opening the chat marks it read (chat/detail), and so does a message's load while it is open: the sender is
        // told each time and the row's count drops to 0
        Robolectric.buildActivity(SingleChatActivity.class, SingleChatActivity.createIntent(app,
                (SingleChatBase) AppFacade.instance().getChatStorage().getChatById(chatId), false, false)).setup();
        StandIn.idleUntil(() -> toOther.contains("CONVERSATION_MESSAGE_READ"), 15000);
        toOther.clear();
        Thread.sleep(600);   // the screen reloads at most once per 500 ms and drops what comes sooner
        StandIn.call("POST", "chat/message", StandIn.form("chatId", chatId, "content", "在吗4"), StandIn.cookie(other));
        StandIn.idleUntil(() -> toOther.contains("CONVERSATION_MESSAGE_READ")
                && AppFacade.instance().getChatSessionStorage().getChatSessionById(chatId).getUnreadCount() == 0, 15000);
        store.pusher = broker;
    }

    /** A configuration update with a new client id while connected: the service connects again under the new id. */
    @Test
    public void changedClientIdAppliesWhileConnected() throws Exception {
        MainApplication app = MainApplication.getInstance();
        Store.User me = StandIn.signInApp(app, "13800002003");
        new MqttSyncTask(app).execute();
        StandIn.startPush(app, me);

        FileHelper files = AppFacade.instance().getFileHelper();
        PushService.MqttConf conf = files.readPrivate("mqtt", PushService.MqttConf.class);
        final String newId = conf.getClientId() + "n";
        files.writePrivate("mqtt", new PushService.MqttConf(conf.getServer(), newId, conf.getTopics(),
                conf.getUsername(), conf.getPassword(), null, null));
        StandIn.pushCommand(PushService.ACTION_MQTT_CONF_UPDATE);
        StandIn.idleUntil(() -> StandIn.backend().broker.isConnected(newId), 15000);
    }
}
