package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J48: the organisation's group square lists the groups of that organisation only (chat/group/joinable with its
 * circleId), in rows that show; a row's join mark asks for the group's password, joins (chat/group/join) and opens
 * the group chat; a second group joined from the same square tells of a wrong password, then joins and opens too.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSquareJoinJobTest {

    @Test
    public void squareListsGroupAndJoinsWithPassword() {
        Store.User me = StandIn.signUp("13800048001");
        Store.User owner = StandIn.signUp("13800048002");
        call("POST", "user/profile", form("organizationId", "900002"), cookie(me));
        String groupId = group(owner, "羽毛球约起", "900002");
        String second = group(owner, "网球约起", "900002");
        String elsewhere = group(owner, "别处的群", "900101");
        ListView square = ChatScreens.square(ChatScreens.chatTab(me));

        ChatScreens.squareRow(square, groupId).findViewById(R.id.joined_mark).performClick();
        password("2468");
        idleUntil(() -> StandIn.backend().store.chats.get(groupId).members.contains(me.id), 10000);
        StandIn.started(GroupChatActivity.class);
        ChatScreens.layOut((Activity) square.getContext());
        assertTrue(square.getHeight() > 0 && square.getChildCount() > 0);
        for (int i = 0; i < square.getAdapter().getCount(); i++) {
            Object item = square.getAdapter().getItem(i);
            assertFalse(item instanceof GroupChat && elsewhere.equals(((GroupChat) item).getChatId()));
        }

        ChatScreens.squareRow(square, second).findViewById(R.id.joined_mark).performClick();
        password("1357");
        idleUntil(() -> "密码错误".equals(StandIn.toast()), 10000);
        ChatScreens.squareRow(square, second).findViewById(R.id.joined_mark).performClick();
        password("2468");
        idleUntil(() -> StandIn.backend().store.chats.get(second).members.contains(me.id), 10000);
        StandIn.started(GroupChatActivity.class);
    }

    /** The owner's app creates a group with the password 2468 in that circle; its id. */
    private static String group(Store.User owner, String name, String circleId) {
        return call("POST", "chat/group", form("name", name, "password", "2468", "circleId", circleId), cookie(owner))
                .path("data").path("chatId").asText();
    }

    /** Types the password into the password dialog once it shows, and confirms. */
    private static void password(String password) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passcode) != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.passcode)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
