package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.find;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J42: a single chat opened from the chat list shows the other user's message; a text sent reaches them;
 * their next message and their typing arrive through the broker; a tap on the like mark likes a message.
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

        NavigationActivity nav = ChatScreens.chatTab(me);
        SingleChatActivity screen = ChatScreens.open(nav, chatId, SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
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
}
