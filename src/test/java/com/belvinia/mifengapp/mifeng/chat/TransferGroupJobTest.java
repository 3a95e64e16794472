/*
 * Transfers ownership of a group from its owner to a member. The group is created by me and joined
 * by the member, and the group is taken from the store so its ownerId can be polled. The owner
 * info screen opens the transfer screen, where the member's row is found by its ScopedUser tag and
 * checked for its label and for having no remove control. The test then confirms in the popup,
 * waits for the owner change on the backend, then for a second popup with the result, and closes
 * it, which finishes the transfer screen.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.TransferGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J49: the owner's group info leads to "transfer"; its member list (chat/group/all/user) offers the member,
 * and the confirmed transfer (chat/group/transfer) makes them the owner on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferGroupJobTest {

    @Test
    public void ownerTransfersGroupToMember() {
        Store.User me = StandIn.signUp("13800049001");
        Store.User member = StandIn.signUp("13800049002");
        String groupId = ChatScreens.groupOf(me, "跑步团");
        call("POST", "chat/group/join", form("cid", groupId), cookie(member));
        call("POST", "chat/message", form("chatId", groupId, "content", "报到"), cookie(member));
        // Held as a live store object so the wait below can read ownerId as the transfer lands.
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();

        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoOwnerActivity info = StandIn.started(GroupChatInfoOwnerActivity.class).get();
        info.findViewById(R.id.transfer_group_chat).performClick();
        TransferGroupChatActivity transfer = StandIn.started(TransferGroupChatActivity.class).get();
        final ListView members = (ListView) transfer.findViewById(R.id.list);
        final View[] row = new View[1];
        // Rows are keyed by user id and group id joined with "@", so for member u2 in group g1 the
        // key is u2@g1.
        idleUntil(() -> (row[0] = memberRow(members, member.id + "@" + groupId)) != null, 10000);
        assertEquals("新成员", ((TextView) row[0].findViewById(R.id.title)).getText().toString());   // joined just now
        // The transfer list must not offer removal: the remove view is hidden and no view in the
        // row carries that word.
        assertEquals(View.GONE, row[0].findViewById(R.id.remove).getVisibility());   // no 移除 (the remove view's word) where nothing is removed
        assertNull(ChatScreens.withText(row[0], "移除"));
        row[0].performClick();
        // The row click opens a popup window and not a dialog, so it is read from the
        // application's latest popup.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(ChatScreens.withText(confirm.getContentView(), "再想想"));
        ChatScreens.withText(confirm.getContentView(), "确定转让").performClick();   // the button that says it transfers
        idleUntil(() -> member.id.equals(group.ownerId), 10000);
        // The result popup is a new window; waiting until the latest popup differs from confirm
        // keeps the next reads off the confirm popup.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != confirm, 10000);
        View done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(ChatScreens.withText(done, "转让成功"));
        assertNotNull(ChatScreens.withText(done, "关闭"));
        ChatScreens.withText(done, "知道了").performClick();
        // The result popup's button closes the transfer screen too, which shows as isFinishing.
        idleUntil(transfer::isFinishing, 10000);
    }

    /**
     * Builds each row fresh from the adapter (no convertView) and returns the rl_all view whose
     * tag is the ScopedUser with this id. Returns null when the adapter is not set yet or no row
     * matches, which idleUntil treats as not loaded yet.
     */
    private static View memberRow(ListView list, String userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.rl_all);
            if (row != null && row.getTag() instanceof ScopedUser && userId.equals(((ScopedUser) row.getTag()).getId())) return row;
        }
        return null;
    }
}
