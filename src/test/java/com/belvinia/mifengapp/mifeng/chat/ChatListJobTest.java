package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = StandIn.signInApp(app, "13800041001");
        Store.User other = StandIn.signUp("13800041002");
        String chatId = call("POST", "chat/message", form("userId", me.id, "content", "你好"), cookie(other))
                .path("data").path("chatId").asText();
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);

        NavigationActivity.startWithTab(app, "CHAT");
        NavigationActivity nav = StandIn.started(NavigationActivity.class).get();
        final RecyclerView list = (RecyclerView) nav.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000);

        choose(list, nav.getString(R.string.top_chat));
        idleUntil(() -> chat.topTimes.containsKey(me.id), 10000);

        choose(list, nav.getString(R.string.remark_chat));
        AlertDialog remark = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) remark.findViewById(R.id.new_remark)).setText("老同学");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "老同学".equals(chat.remarks.get(me.id)), 10000);

        choose(list, nav.getString(R.string.delete_chat));
        idleUntil(() -> chat.hiddenFor.contains(me.id) && list.getAdapter().getItemCount() == 0, 10000);
        assertTrue(chat.hiddenFor.contains(me.id));
    }

    /** Long-presses the first row and picks the menu entry with that label. */
    private static void choose(RecyclerView list, String label) {
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }
}
