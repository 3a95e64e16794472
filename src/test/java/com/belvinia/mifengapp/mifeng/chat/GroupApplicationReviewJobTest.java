/*
 * Exercises the owner's review of join applications, from the backend down to the list and chat
 * screens. Two applicants' chats are created through direct calls, and the owner opens the
 * applications list. The owner approves one application from its row's status control and rejects
 * the other inside its chat, confirming with the dialog's positive button. Each step waits with
 * idleUntil on the shared backend store before the next, so every later check sees the state the
 * earlier step produced. The row helper finds list rows by the ChatSession each row keeps under
 * R.id.chat_preview_tag.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupApplicationChatListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J48 (review): two users apply to a group with validation on; the owner's chat list leads to the applications
 * (chat/group/application/previews), where the owner approves one from its row and rejects the other in its chat
 * (chat/group/application); the approved user becomes a member, the rejected one does not.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupApplicationReviewJobTest {

    @Test
    public void ownerApprovesOneAndRejectsAnother() {
        Store.User me = StandIn.signUp("13800048201");
        Store.User first = StandIn.signUp("13800048202");
        Store.User second = StandIn.signUp("13800048203");
        // Validation is on for this group, and the two chat/message calls that follow carry
        // appliedChatId. Each returns data.chatId, the id of that applicant's application chat,
        // which is what the list rows are later matched by.
        String groupId = call("POST", "chat/group", form("name", "读书会", "validationNeeded", "true",
                "validationQuestion", "最近读什么？"), cookie(me)).path("data").path("chatId").asText();
        String approved = call("POST", "chat/message", form("appliedChatId", groupId, "content", "三体"), cookie(first))
                .path("data").path("chatId").asText();
        String rejected = call("POST", "chat/message", form("appliedChatId", groupId, "content", "不读书"), cookie(second))
                .path("data").path("chatId").asText();
        final Store store = StandIn.backend().store;
        final Store.Chat group = store.chats.get(groupId);
        // The list is reached through the chat tab with the local session id for group
        // applications, as a tap in the chat list would open it.
        GroupApplicationChatListActivity list = ChatScreens.open(ChatScreens.chatTab(me),
                "local_session_id_group_application", GroupApplicationChatListActivity.class).get();

        final ListView rows = (ListView) list.findViewById(R.id.list);
        // Rows fill in after the list loads, so the test waits for both rows before using either;
        // row returns null until then.
        idleUntil(() -> row(rows, approved) != null && row(rows, rejected) != null, 10000);
        assertEquals(list.getString(R.string.group_application_item_title, "读书会"),
                ((TextView) row(rows, approved).findViewById(R.id.title)).getText().toString());
        // Approving from the row's status view is checked through the group's member set in the
        // store, not through the screen.
        row(rows, approved).findViewById(R.id.application_status).performClick();
        idleUntil(() -> group.members.contains(first.id), 10000);

        // Rejection goes through the application's own chat. Its reject button is polled for
        // because the chat screen shows it only after loading, and the action needs the confirming
        // dialog.
        row(rows, rejected).performClick();
        GroupApplicationChatActivity chat = StandIn.started(GroupApplicationChatActivity.class).get();
        idleUntil(() -> chat.findViewById(R.id.group_applied_reject) != null, 10000);
        chat.findViewById(R.id.group_applied_reject).performClick();
        StandIn.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "REJECTED".equals(store.chats.get(rejected).applicationStatus), 10000);
        // Read only after the rejection is seen, by which time the approval from the row has long
        // been applied.
        assertEquals("APPROVED", store.chats.get(approved).applicationStatus);
        assertFalse(group.members.contains(second.id));
    }

    /** The row the application list draws for this application chat, or null. */
    private static View row(ListView list, String chatId) {
        // Each row is rebuilt with getView and no convert view, so the match reads a fresh tag
        // each time. This assumes every row carries a ChatSession under that tag. With no adapter
        // set, the loop does not run and the method returns null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (chatId.equals(((ChatSession) v.getTag(R.id.chat_preview_tag)).getSessionId())) return v;
        }
        return null;
    }
}
