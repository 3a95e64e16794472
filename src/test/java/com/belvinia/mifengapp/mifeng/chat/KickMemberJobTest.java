/*
 * One long test covers the owner's side of group membership. It starts with the member manager's
 * inactive list and a kick made from it. It then goes on to a kick made from a member's card
 * reached through a message avatar, the private chat started from that card, and the block-all
 * option in that chat's info. Setup uses backend calls and direct edits of the StandIn store made
 * under its lock, then the app is driven by clicks and checked in both its views and the store.
 * The helpers shown and title read the inactive list through its adapter, by item and by freshly
 * built row, so no layout is needed.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatMemberManagerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupSingleChatInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.groupchat.InactiveMembersFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J49: the owner's member manager opens on the members with their inactivity (chat/group/all/user); the
 * remove button, confirmed, kicks one out (chat/group/kick): gone from the group and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class KickMemberJobTest {

    @Test
    public void ownerKicksAnInactiveMember() {
        Store.User me = StandIn.signUp("13800049021");
        Store.User quiet = StandIn.signUp("13800049022");
        Store.User talker = StandIn.signUp("13800049023");
        String groupId = ChatScreens.groupOf(me, "夜跑群");
        call("POST", "chat/group/join", form("cid", groupId), cookie(quiet));
        call("POST", "chat/group/join", form("cid", groupId), cookie(talker));
        call("POST", "chat/message", form("chatId", groupId, "content", "今晚跑吗"), cookie(talker));
        // The Chat object is read live from the store, so the lambdas below see later changes to
        // its members.
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        synchronized (StandIn.backend().store) {   // both joined ten days ago; only the talker has spoken since
            // 10 * 24 * 3600 * 1000 gives 864,000,000 ms, ten days, and the L suffix keeps the
            // product in long.
            group.joined.put(quiet.id, System.currentTimeMillis() - 10 * 24 * 3600 * 1000L);
            group.joined.put(talker.id, System.currentTimeMillis() - 10 * 24 * 3600 * 1000L);
        }
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();
        shadowOf(screen).clickMenuItem(R.id.action_info);
        StandIn.started(GroupChatInfoOwnerActivity.class).get().findViewById(R.id.member).performClick();

        GroupChatMemberManagerActivity manager = StandIn.started(GroupChatMemberManagerActivity.class).get();
        final ListView[] list = new ListView[1];
        // The fragment's view is created asynchronously, so the fragments are searched on every
        // poll until the InactiveMembersFragment has a view, which is itself the ListView.
        idleUntil(() -> {
            for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
                if (f instanceof InactiveMembersFragment && f.getView() != null) list[0] = (ListView) f.getView();
            }
            // The expected order is quiet first, then talker.
            return list[0] != null && shown(list[0]).equals(Arrays.asList(quiet.id, talker.id));
        }, 10000);

        int row = shown(list[0]).indexOf(quiet.id);
        // The quiet member's title counts the ten days set above; the talker shows as active
        // because their message came after the join time.
        assertEquals("10 天未发言", title(list[0], row));
        assertEquals("当前活跃", title(list[0], shown(list[0]).indexOf(talker.id)));
        // getView with a null convertView builds a fresh row, whose remove button is clicked
        // directly.
        ImageView remove = (ImageView) list[0].getAdapter().getView(row, null, list[0]).findViewById(R.id.remove);
        assertNotNull(remove.getDrawable());   // something to tap
        remove.performClick();
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The kick must show both in the store and in the list, which must be left with only the
        // talker.
        idleUntil(() -> !group.members.contains(quiet.id) && shown(list[0]).equals(Arrays.asList(talker.id)), 10000);

        // the talker's card, from their message here, while they are in the owner's later group too: 发消息 starts
        // their private chat from this group (its screen says so); 移出群聊 removes them from this group, not the other
        String flowers = ChatScreens.groupOf(me, "插花小组");
        // The talker also joins a second group, so it can be checked that a kick made from the
        // first group leaves the second alone.
        call("POST", "chat/group/join", form("cid", flowers), cookie(talker));
        ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.find(messages, "今晚跑吗") >= 0, 10000);
        // The avatar in the talker's message row opens their card.
        messages.getAdapter().getView(ChatScreens.find(messages, "今晚跑吗"), null, messages).findViewById(R.id.avatar).performClick();
        FriendInfoActivity card = StandIn.started(FriendInfoActivity.class).get();
        card.findViewById(R.id.send_message).performClick();
        SingleChatActivity chat = StandIn.started(SingleChatActivity.class).get();
        StandIn.type(chat, R.id.edit_box, "私下问问");
        chat.clickOnSend(null);
        final String[] sent = new String[1];
        // The private chat is found as the one among me's chats whose last message is the text
        // sent; String.valueOf and trim cover null content and surrounding spaces.
        idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                for (Store.Chat c : StandIn.backend().store.chatsOf(me)) {
                    if (!c.messages.isEmpty() && "私下问问".equals(String.valueOf(ChatScreens.last(c).content).trim())) sent[0] = c.id;
                }
            }
            return sent[0] != null;
        }, 10000);
        // Kicking from the card removes the talker from the group the card was opened from.
        card.findViewById(R.id.kick_out).performClick();
        idleUntil(() -> !group.members.contains(talker.id), 10000);
        assertTrue(StandIn.backend().store.chats.get(flowers).members.contains(talker.id));
        // The private chat is reopened from the chat tab; its first header row must name the group
        // it came from.
        SingleChatActivity later = ChatScreens.open(ChatScreens.chatTab(me), sent[0], SingleChatActivity.class).get();
        ListView lines = (ListView) later.findViewById(R.id.list_view);
        idleUntil(() -> lines.getHeaderViewsCount() > 0 && ChatScreens.withText(lines.getAdapter().getView(0, null, lines), "来自群聊「夜跑群」") != null, 10000);

        // its info's 屏蔽来自该群的所有私聊, ticked, blocks the group's private chats and shows ticked when the info opens again
        shadowOf(later).clickMenuItem(R.id.action_info);
        GroupSingleChatInfoActivity info = StandIn.started(GroupSingleChatInfoActivity.class).get();
        // The checkbox inside the block_all row is found through the helper
        // SingleChatInfoJobTest.checkBox.
        SingleChatInfoJobTest.checkBox(info.findViewById(R.id.block_all)).performClick();
        idleUntil(() -> me.chatBlockedGroups.contains(groupId), 10000);
        // The info screen is closed and reopened, so the ticked state must be loaded again rather
        // than kept by the old screen.
        info.finish();
        shadowOf(later).clickMenuItem(R.id.action_info);
        GroupSingleChatInfoActivity again = StandIn.started(GroupSingleChatInfoActivity.class).get();
        idleUntil(() -> SingleChatInfoJobTest.checkBox(again.findViewById(R.id.block_all)).isChecked(), 10000);
    }

    /**
     * Builds row by row without a layout, returning the text of that row's title view.
     */
    static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Lists user ids in adapter order, and an empty list while there is no adapter yet, so polling
     * can compare before the data loads. Every item is cast to InactiveMember.
     */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((AppConfigModule.InactiveMember) list.getAdapter().getItem(i)).getUser().getUserId());
        }
        return ids;
    }
}
