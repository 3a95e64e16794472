/*
 * One test plays both sides of a knock. The woman's app sets gender and description on the nearby
 * settings screen, then saves the suggested knock question. A second user knocks through a backend
 * call with nid set to her id. Her knock list is opened through the chat tab's local knock
 * session, and the row for the new chat is found by the ChatSession tag that knockRow reads.
 * Replying in the chat it opens must mark the store's chat as knockAccepted.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.KnockChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SetKnockQuestionActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.lab.NearbyInfoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J50: a woman sets up her nearby profile and then her knock question (nearby/user); a man nearby knocks
 * with an answer; her knock list (from the chat tab's knock row) shows it, and her reply accepts the knock.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockQuestionJobTest {

    @Test
    public void questionSetKnockListedAndAccepted() {
        final Store.User me = StandIn.signUp("13800050011");
        Store.User knocker = StandIn.signUp("13800050012");
        NavigationActivity nav = ChatScreens.chatTab(me);
        NearbyInfoSettingActivity.start(nav);   // as the nearby chat's info opens it before a gender is set
        NearbyInfoSettingActivity setting = StandIn.started(NearbyInfoSettingActivity.class).get();
        setting.findViewById(R.id.female).performClick();
        StandIn.type(setting, R.id.edit_box, "下班后常在附近跑步");
        shadowOf(setting).clickMenuItem(R.id.action_save);
        // Confirming the save dialog is what opens SetKnockQuestionActivity next.
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SetKnockQuestionActivity question = StandIn.started(SetKnockQuestionActivity.class).get();
        // The question is read before saving, so the text the screen filled in is what must arrive
        // on her user.
        final String asked = ((EditText) question.findViewById(R.id.edit_question)).getText().toString();   // the first suggestion
        shadowOf(question).clickMenuItem(R.id.action_save);
        // The wait passes only once a non-empty question equal to the one shown is stored on her
        // user.
        idleUntil(() -> !asked.isEmpty() && asked.equals(me.knockQuestion), 10000);

        // A message with nid instead of a chatId starts a new knock chat, and its id is read from
        // data.chatId.
        String chatId = call("POST", "chat/message", form("nid", me.id, "content", "滨江公园见过你"), cookie(knocker))
                .path("data").path("chatId").asText();
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        // The knock list is opened as the chat tab's session with the id "local_session_id_knock".
        KnockChatListActivity knocks = ChatScreens.open(nav, "local_session_id_knock", KnockChatListActivity.class).get();
        final ListView list = (ListView) knocks.findViewById(R.id.list);
        final View[] row = new View[1];
        idleUntil(() -> (row[0] = knockRow(list, chatId)) != null, 10000);
        row[0].performClick();

        SingleChatActivity screen = StandIn.started(SingleChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.find(messages, "滨江公园见过你") >= 0, 10000);
        StandIn.type(screen, R.id.edit_box, "你好呀");
        screen.clickOnSend(null);
        // Only her reply, not the knock itself, turns knockAccepted on.
        idleUntil(() -> chat.knockAccepted, 10000);
    }

    /**
     * Every row is expected to carry a ChatSession under chat_preview_tag, and the first whose
     * session id is this chat is returned, or null.
     */
    private static View knockRow(ListView list, String chatId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (chatId.equals(((ChatSession) row.getTag(R.id.chat_preview_tag)).getSessionId())) return row;
        }
        return null;
    }
}
