/*
 * Drives one single chat through three long-press actions in order. The user sends a text and
 * retracts it through the delete action and its confirm dialog. The user then reports the other
 * user's greeting with the first reason offered, and finally deletes that greeting for themselves
 * through the selection panel. Each step waits on the backend's store for its effect (the
 * retracted flag, a chat/report entry, the deletedFor set) before the next one starts, so a step
 * that never lands fails at its own wait.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.find;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.longPress;
import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.pick;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J44: a long press on one's own fresh message retracts it; on the other user's message it reports it and
 * deletes it for oneself (selection panel), each reaching the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetractDeleteReportJobTest {

    @Test
    public void retractReportDeleteForMe() {
        Store.User me = StandIn.signUp("13800044001");
        Store.User other = StandIn.signUp("13800044002");
        // The other user opens the chat, so its latest message at this point is the greeting and
        // not the user's own.
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        // Captured before anything is sent, so hello keeps pointing at the greeting after newer
        // messages follow.
        final Store.Message hello = last(chat);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        ((EditText) screen.findViewById(R.id.edit_box)).setText("发错了");
        screen.clickOnSend(null);
        // Waits for two things: the backend's last message comes from me, and the list already has
        // the row that the long press needs.
        idleUntil(() -> me.id.equals(last(chat).senderId) && find(messages, "发错了") >= 0, 10000);
        // Read only after that wait, so this is the user's own message and not the greeting.
        final Store.Message mine = last(chat);

        longPress(messages, "发错了");
        pick(screen.getString(R.string.message_action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On the user's own message the delete action ends in retraction, which the store shows as
        // the message's retracted flag.
        idleUntil(() -> mine.retracted, 10000);

        longPress(messages, "你好");
        pick(screen.getString(R.string.message_action_report));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first reason in the dialog's list; the confirm button is pressed after a
        // reason is chosen.
        shadowOf(report.getListView()).performItemClick(0);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> reported(hello), 10000);

        longPress(messages, "你好");
        pick(screen.getString(R.string.message_delete_by_me));
        // The row is built fresh from the adapter and clicked, which marks it in the selection
        // mode opened by the delete-for-me action.
        messages.getAdapter().getView(find(messages, "你好"), null, messages).performClick();   // select it
        screen.findViewById(R.id.del_pan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> hello.deletedFor.contains(me.id), 10000);
    }

    /**
     * True once the store holds a chat/report request whose params.mid array starts with this
     * message's id. Iterates while synchronized on the store object, so it never interleaves with
     * other code that locks the same object. With no matching entry, or an empty reports list, it
     * returns false and idleUntil keeps polling.
     */
    private static boolean reported(Store.Message m) {
        synchronized (StandIn.backend().store) {
            for (com.fasterxml.jackson.databind.JsonNode r : StandIn.backend().store.reports) {
                if ("chat/report".equals(r.path("path").asText()) && m.id.equals(r.path("params").path("mid").path(0).asText())) return true;
            }
        }
        return false;
    }
}
