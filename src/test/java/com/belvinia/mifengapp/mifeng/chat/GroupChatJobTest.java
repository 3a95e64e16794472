package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.find;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.CallMemberPromptActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J45: a group chat opened from the chat list shows the owner's message; the member sends (as 匿名, then 实名), likes and
 * summons; the owner's summons shows in the open chat as it arrives, and one pushed while the member is
 * elsewhere rings the prompt, whose accept reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

    @Test
    public void messagesLikeSummonsAndPrompt() throws Exception {
        Store.User me = StandIn.signUp("13800045001");
        Store.User owner = StandIn.signUp("13800045002");
        String groupId = call("POST", "chat/group", form("name", "周末爬山"), cookie(owner)).path("data").path("chatId").asText();
        call("POST", "chat/group/join", form("cid", groupId), cookie(me));
        call("POST", "chat/message", form("chatId", groupId, "content", "大家好"), cookie(owner));
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        final Store.Message hello = last(group);

        NavigationActivity nav = ChatScreens.chatTab(me);
        ActivityController<GroupChatActivity> screen = ChatScreens.open(nav, groupId, GroupChatActivity.class);
        final ListView messages = (ListView) screen.get().findViewById(R.id.list_view);
        idleUntil(() -> find(messages, "大家好") >= 0, 10000);

        ((EditText) screen.get().findViewById(R.id.edit_box)).setText("收到");
        screen.get().clickOnSend(null);
        idleUntil(() -> me.id.equals(last(group).senderId) && "收到".equals(last(group).content.trim()), 10000);

        // spoken 实名 (the role pan's named choice), the message shows the member's name, not 匿名用户
        screen.get().findViewById(R.id.chat_pan).findViewById(R.id.avatar).performClick();
        idleUntil(() -> screen.get().findViewById(R.id.name_user_avatar).getHeight() > 0, 10000);   // the pan shows the choice
        assertEquals(View.GONE, screen.get().findViewById(R.id.owner_avatar_layout).getVisibility());   // a member can't speak as owner
        screen.get().findViewById(R.id.name_user_avatar).performClick();
        ((EditText) screen.get().findViewById(R.id.edit_box)).setText("实名报到");
        screen.get().clickOnSend(null);
        idleUntil(() -> find(messages, "实名报到") >= 0 && me.name.equals(((TextView) messages.getAdapter()
                .getView(find(messages, "实名报到"), null, messages).findViewById(R.id.nick_name)).getText().toString()), 10000);

        messages.getAdapter().getView(find(messages, "大家好"), null, messages).findViewById(R.id.like_container).performClick();
        idleUntil(() -> hello.likes.contains(me.id), 10000);

        screen.get().clickOnCallMember(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.topic)).setText("集合");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "SUMMONS".equals(last(group).kind) && "集合".equals(last(group).content), 10000);
        idleUntil(() -> find(messages, "集合") >= 0, 10000);   // my summons shows in the open chat
        // the line above its bubble says who summoned the group (as the group shows them) to which chat, as the summons' push does
        assertEquals("匿名用户召集大家到周末爬山", ((TextView) messages.getAdapter().getView(find(messages, "集合"), null, messages).findViewById(R.id.time)).getText().toString());

        // another member's summons shows in the open chat as it arrives, with no later message to load it
        call("POST", "chat/summons", form("chatId", groupId, "content", "到齐了吗"), cookie(owner));
        idleUntil(() -> find(messages, "到齐了吗") >= 0, 10000);
        assertEquals("群主召集大家到周末爬山", ((TextView) messages.getAdapter().getView(find(messages, "到齐了吗"), null, messages).findViewById(R.id.time)).getText().toString());

        screen.pause().stop().destroy();
        call("POST", "chat/summons", form("chatId", groupId, "content", "开会"), cookie(owner));
        final Store.Message summons = last(group);
        ActivityController<CallMemberPromptActivity> prompt;
        do prompt = StandIn.started(CallMemberPromptActivity.class);   // its own: 到齐了吗's SM may be answered after the chat closed
        while (!summons.id.equals(prompt.getIntent().getStringExtra("messageId")));
        Thread.sleep(1100);   // the prompt answers only once shown for a second
        prompt.get().clickOnAccept(null);
        prompt.pause().stop();
        idleUntil(() -> summons.acceptedBy.contains(me.id), 10000);
    }
}
