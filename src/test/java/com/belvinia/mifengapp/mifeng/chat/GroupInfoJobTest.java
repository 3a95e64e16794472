package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.SingleChatInfoJobTest.checkBox;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J46: a member opens the group's info screen from the group chat's info button; the notify switch turns new
 * message notices off, its block switch (titled) blocks the group's private chats, kept on the stand-in and shown
 * when the screen opens again, and "quit" (confirmed) leaves the group, each reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoJobTest {

    @Test
    public void memberMutesAndQuits() {
        Store.User me = StandIn.signUp("13800046001");
        Store.User owner = StandIn.signUp("13800046002");
        String groupId = ChatScreens.groupOf(owner, "读书角");
        call("POST", "chat/group/join", form("cid", groupId), cookie(me));
        call("POST", "chat/message", form("chatId", groupId, "content", "欢迎"), cookie(owner));
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();

        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoMemberActivity info = StandIn.started(GroupChatInfoMemberActivity.class).get();
        idleUntil(() -> checkBox(info.findViewById(R.id.notify)).isChecked(), 10000);
        checkBox(info.findViewById(R.id.notify)).performClick();
        idleUntil(() -> group.mutedBy.contains(me.id)   // and the app has the answer, from which it redraws the switches
                && Boolean.FALSE.equals(((GroupChat) AppFacade.instance().getChatStorage().getChatById(groupId)).getNotifyNewMessage()), 10000);
        View block = info.findViewById(R.id.block);
        assertNotNull(ChatScreens.withText(block, info.getString(R.string.single_chat_info_item_block_all_for_group_chat)));
        checkBox(block).performClick();
        StandIn.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> me.chatBlockedGroups.contains(groupId), 10000);

        // kept: the info screen opened again shows the group blocked
        info.finish();
        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoMemberActivity again = StandIn.started(GroupChatInfoMemberActivity.class).get();
        idleUntil(() -> checkBox(again.findViewById(R.id.block)).isChecked(), 10000);

        again.clickOnLogout(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !group.members.contains(me.id), 10000);
    }
}
