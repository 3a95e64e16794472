package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J41: the chat list (Navigation's CHAT tab) shows a chat another user started; a long press pins it,
 * remarks it and deletes it, each reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobTest {

    @Test
    public void listShowsChatThenPinRemarkDelete() {
        Store.User me = StandIn.signUp("13800041001");
        Store.User other = StandIn.signUp("13800041002");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);

        NavigationActivity nav = ChatScreens.chatTab(me);
        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.top_chat));
        idleUntil(() -> chat.topTimes.containsKey(me.id), 10000);

        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.remark_chat));
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) remark.findViewById(R.id.new_remark)).setText("老同学");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "老同学".equals(chat.remarks.get(me.id)), 10000);

        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.delete_chat));
        idleUntil(() -> chat.hiddenFor.contains(me.id) && ChatScreens.findRow(nav, chatId) == null, 10000);
    }
}
