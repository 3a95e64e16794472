package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.find;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J42: a single chat opened from the chat list shows the other user's latest messages, and their first once
 * scrolled up to it (chat/history-messages); a text sent reaches them; their next message and their typing
 * arrive through the broker; a tap on the like mark likes a message. A chat begun from a secret's menu keeps
 * both sides anonymous.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatJobTest {

    @Test
    public void openSendReceiveTypingLike() throws Exception {
        Store.User me = StandIn.signUp("13800042001");
        Store.User other = StandIn.signUp("13800042002");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        final Store.Message hello = last(chat);
        for (int i = 1; i <= 20; i++) call("POST", "chat/message", form("chatId", chatId, "content", "第" + i + "句"), cookie(other));

        NavigationActivity nav = ChatScreens.chatTab(me);
        SingleChatActivity screen = ChatScreens.open(nav, chatId, SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> find(messages, "第1句") >= 0, 10000);
        assertEquals(-1, find(messages, "你好"));
        ChatScreens.drag(messages, 3000);   // the finger pulls the list down to its top and rests
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // it asks 100 ms later
        idleUntil(() -> find(messages, "你好") >= 0, 10000);

        ((EditText) screen.findViewById(R.id.edit_box)).setText("在的");
        screen.clickOnSend(null);
        idleUntil(() -> me.id.equals(last(chat).senderId) && "在的".equals(last(chat).content.trim()), 10000);

        Thread.sleep(600);   // the screen reloads at most once per 500 ms and drops what comes sooner
        call("POST", "chat/message", form("chatId", chatId, "content", "晚上见"), cookie(other));
        idleUntil(() -> find(messages, "晚上见") >= 0, 15000);

        call("POST", "chat/inputting", form("chatId", chatId), cookie(other));
        idleUntil(() -> messages.getFooterViewsCount() > 0, 15000);

        messages.getAdapter().getView(find(messages, "你好"), null, messages).findViewById(R.id.like_container).performClick();
        idleUntil(() -> hello.likes.contains(me.id), 10000);
    }

    @Test
    public void chatFromSecretStaysAnonymous() {
        Store.User author = StandIn.signUp("13800042003");
        Store.User me = StandIn.signUp("13800042004");
        String secretId = call("POST", "secret/create", form("content", "失眠了", "type", "ALL"), cookie(author))
                .path("data").path("secret").path("id").asText();
        NavigationActivity nav = ChatScreens.chatTab(me);
        SecretActivity.launchDefault(nav, secretId, FeedType.ALL, false);
        SecretActivity secret = StandIn.started(SecretActivity.class).get();
        idleUntil(() -> Screens.shown((ListView) secret.findViewById(R.id.list_view)).contains("失眠了"), 10000);
        Screens.menu(secret, secret.getString(R.string.action_chat));

        SingleChatActivity screen = StandIn.started(SingleChatActivity.class).get();
        ((EditText) screen.findViewById(R.id.edit_box)).setText("我也是");
        screen.clickOnSend(null);
        final Store.Chat[] chat = new Store.Chat[1];
        idleUntil(() -> (chat[0] = StandIn.backend().store.secretChat(secretId, me.id)) != null && !chat[0].messages.isEmpty(), 10000);
        assertEquals("匿名用户", title(ChatScreens.row(ChatScreens.chatTab(me), chat[0].id)));   // the author, as their secret shows them
        assertEquals("匿名用户", title(ChatScreens.row(ChatScreens.chatTab(author), chat[0].id)));
    }

    private static String title(android.view.View row) {
        return ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
