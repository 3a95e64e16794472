package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J46 (guest) / J48 (apply): a non-member taps a group in the square; its guest info shows the group and, validation
 * being on, "apply"; the tap on it is answered "needs validation" (chat/group/join), which opens the application
 * chat showing the group's question, and the answer sent there is the application the owner gets on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupGuestApplyJobTest {

    @Test
    public void guestAppliesWithAnswer() {
        Store.User me = StandIn.signUp("13800048101");
        Store.User owner = StandIn.signUp("13800048102");
        call("POST", "user/profile", form("organizationId", "900002"), cookie(me));
        String groupId = call("POST", "chat/group", form("name", "骑行俱乐部", "validationNeeded", "true",
                "validationQuestion", "你骑什么车？", "circleId", "900002"), cookie(owner)).path("data").path("chatId").asText();
        ListView square = ChatScreens.square(ChatScreens.chatTab(me));

        ChatScreens.squareRow(square, groupId).performClick();
        GroupChatInfoGuestActivity guest = StandIn.started(GroupChatInfoGuestActivity.class).get();
        final TextView join = (TextView) guest.findViewById(R.id.join);
        idleUntil(() -> guest.getString(R.string.join_group_chat_with_application).equals(join.getText().toString()), 10000);
        assertEquals("骑行俱乐部", ((ChatInfoItemSummaryView) guest.findViewById(R.id.topic)).getSummaryText());

        join.performClick();
        GroupApplicationChatActivity apply = StandIn.started(GroupApplicationChatActivity.class).get();
        final ListView messages = (ListView) apply.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.find(messages, "你骑什么车？") >= 0, 10000);
        ((EditText) apply.findViewById(R.id.edit_box)).setText("公路车");
        apply.clickOnSend(null);
        idleUntil(() -> application(groupId, me) != null && "公路车".equals(ChatScreens.last(application(groupId, me)).content.trim()), 10000);
        assertTrue(application(groupId, me).members.contains(owner.id));
        assertEquals("PROCESSING", application(groupId, me).applicationStatus);
    }

    /** The user's application to join the group, on the stand-in, or null. */
    private static Store.Chat application(String groupId, Store.User applicant) {
        synchronized (StandIn.backend().store) {
            for (Store.Chat c : StandIn.backend().store.chats.values()) {
                if ("GROUP_APPLICATION".equals(c.type) && groupId.equals(c.groupId) && applicant.id.equals(c.ownerId)) return c;
            }
            return null;
        }
    }
}
