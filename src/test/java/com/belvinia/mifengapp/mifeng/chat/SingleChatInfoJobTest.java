package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SecretSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J51: the info button of a chat about one's secret opens its info screen; its "block the other" switch
 * blocks the other user of that chat on the stand-in, shows so when opened again, and the
 * other's messages are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatInfoJobTest {

    @Test
    public void infoScreenBlocksTheOtherUser() {
        Store.User me = StandIn.signUp("13800051001");
        Store.User stranger = StandIn.signUp("13800051002");
        final String secretId = call("POST", "secret/create", form("content", "今天好累", "type", "ALL"), cookie(me))
                .path("data").path("secret").path("id").asText();
        String chatId = call("POST", "chat/message", form("secretId", secretId, "content", "怎么了"), cookie(stranger))
                .path("data").path("chatId").asText();
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();

        shadowOf(screen).clickMenuItem(R.id.action_info);
        SecretSingleChatInfoActivity info = StandIn.started(SecretSingleChatInfoActivity.class).get();
        checkBox(info.findViewById(R.id.block_other)).performClick();
        idleUntil(() -> StandIn.backend().store.chats.get(chatId).blockedBy.contains(me.id), 10000);

        // kept: the info screen opened again shows the other blocked
        info.finish();
        shadowOf(screen).clickMenuItem(R.id.action_info);
        SecretSingleChatInfoActivity again = StandIn.started(SecretSingleChatInfoActivity.class).get();
        idleUntil(() -> checkBox(again.findViewById(R.id.block_other)).isChecked(), 10000);

        // the blocked one's message is refused (CHAT_MESSAGE_BLOCKED_BY_CONVERSER), not kept for the blocker's list
        assertEquals(126, call("POST", "chat/message", form("chatId", chatId, "content", "在吗"), cookie(stranger)).path("status").asInt());

        // the other blocks me too: my message, refused (126), stays in my open chat marked as failed
        call("POST", "chat", form("chatId", chatId, "blocked", "true"), cookie(stranger));
        again.finish();
        StandIn.type(screen, R.id.edit_box, "还在吗");
        screen.clickOnSend(null);
        ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> "对方已屏蔽你，无法发送消息".equals(StandIn.toast()), 10000);
        idleUntil(() -> ChatScreens.find(messages, "还在吗") >= 0, 10000);
        assertEquals(View.VISIBLE, messages.getAdapter().getView(ChatScreens.find(messages, "还在吗"), null, messages).findViewById(R.id.failed).getVisibility());
    }

    /** The switch inside a ChatInfoItemCheckBox row (the part a finger toggles). */
    static CheckBox checkBox(View row) {
        if (row instanceof CheckBox) return (CheckBox) row;
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) row).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
