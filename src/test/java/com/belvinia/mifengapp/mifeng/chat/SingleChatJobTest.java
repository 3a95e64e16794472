package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J42: a single chat opened from the chat list shows the other user's message; a text sent reaches them;
 * their next message and their typing arrive through the broker; a tap on the like mark likes a message.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatJobTest {

    @Test
    public void openSendReceiveTypingLike() {
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13800042001");
        Store.User other = StandIn.signUp("13800042002");
        String chatId = call("POST", "chat/message", form("userId", me.id, "content", "你好"), cookie(other))
                .path("data").path("chatId").asText();
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);

        NavigationActivity.startWithTab(app, "CHAT");
        NavigationActivity nav = StandIn.started(NavigationActivity.class).get();
        StandIn.startPush(app, me);
        final RecyclerView list = (RecyclerView) nav.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        SingleChatActivity screen = StandIn.started(SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> find(messages, "你好") >= 0, 10000);

        ((EditText) screen.findViewById(R.id.edit_box)).setText("在的");
        screen.clickOnSend(null);
        idleUntil(() -> me.id.equals(last(chat).senderId) && "在的".equals(last(chat).content), 10000);

        call("POST", "chat/message", form("chatId", chatId, "content", "晚上见"), cookie(other));
        idleUntil(() -> find(messages, "晚上见") >= 0, 15000);

        call("POST", "chat/inputting", form("chatId", chatId), cookie(other));
        idleUntil(() -> messages.getFooterViewsCount() > 0, 15000);

        final Store.Message first = chat.messages.get(0);
        int row = find(messages, "你好");
        messages.getAdapter().getView(row, null, messages).findViewById(R.id.like_container).performClick();
        idleUntil(() -> first.likes.contains(me.id), 10000);
    }

    private static Store.Message last(Store.Chat chat) {
        return chat.messages.get(chat.messages.size() - 1);
    }

    /** The row (header views counted) of the text message with that content, or -1. */
    static int find(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getChatMsgItem() instanceof ChatMsgText
                    && text.equals(((ChatMsgText) ((ChatMessage) item).getChatMsgItem()).getContent())) return i;
        }
        return -1;
    }
}
