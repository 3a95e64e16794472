package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J48: the organisation's group square lists another user's group (chat/group/joinable); its join mark asks
 * for the group's password, joins (chat/group/join) and opens the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSquareJoinJobTest {

    @Test
    public void squareListsGroupAndJoinsWithPassword() {
        Store.User me = StandIn.signUp("13800048001");
        Store.User owner = StandIn.signUp("13800048002");
        call("POST", "user/profile", form("organizationId", "900002"), cookie(me));
        String groupId = call("POST", "chat/group", form("name", "羽毛球约起", "description", "周三晚上", "password", "2468"),
                cookie(owner)).path("data").path("chatId").asText();
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        ListView square = ChatScreens.square(ChatScreens.chatTab(me));

        ChatScreens.squareRow(square, groupId).findViewById(R.id.joined_mark).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passcode) != null, 10000);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.passcode)).setText("2468");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> group.members.contains(me.id), 10000);
        StandIn.started(GroupChatActivity.class);
    }
}
