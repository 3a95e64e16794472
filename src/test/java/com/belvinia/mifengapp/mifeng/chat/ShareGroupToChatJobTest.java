/*
 * Shares a group the user owns into an existing single chat. The chat with a friend is made and
 * shown in the chat tab first, so the picker has it to offer. The group screen's info menu then
 * leads to the owner info screen, its invite screen and the invite list's chat entry, and
 * ChatScreens.shareInto finishes the picker for a ChatMsgGroupChat. The test passes once the
 * chat's last stored message is of kind GROUP_CHAT and refers to this group.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupChat;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoInviteActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.models.entities.share.InviteMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J52: the group owner's invite screen shares the group to a chat: after the picker's confirmation the chat
 * opened shows the group card sent, and the stand-in holds it (chat/message sharedGroupChatId) in that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareGroupToChatJobTest {

    @Test
    public void shareGroupIntoChat() {
        Store.User me = StandIn.signUp("13800052011");
        Store.User friend = StandIn.signUp("13800052012");
        String chatId = ChatScreens.chatFrom(friend, me, "有群吗");
        // The group belongs to me, so its info menu opens the owner's info screen, which has the
        // invite button.
        String groupId = ChatScreens.groupOf(me, "摄影同好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        NavigationActivity nav = ChatScreens.chatTab(me);
        ChatScreens.row(nav, chatId);   // the chat is known to the app
        GroupChatActivity group = ChatScreens.open(nav, groupId, GroupChatActivity.class).get();

        shadowOf(group).clickMenuItem(R.id.action_info);
        StandIn.started(GroupChatInfoOwnerActivity.class).get().findViewById(R.id.invite).performClick();
        GroupChatInfoInviteActivity invite = StandIn.started(GroupChatInfoInviteActivity.class).get();
        // The chat entry is found by its InviteMenuItem.CHAT tag, not by position or label.
        invite.findViewById(R.id.invite_list).findViewWithTag(InviteMenuItem.CHAT).performClick();
        ChatScreens.shareInto(chatId, ChatMsgGroupChat.class);
        // refId must equal this groupId, so a card for any other group does not pass.
        idleUntil(() -> "GROUP_CHAT".equals(last(chat).kind) && groupId.equals(last(chat).refId), 10000);
    }
}
