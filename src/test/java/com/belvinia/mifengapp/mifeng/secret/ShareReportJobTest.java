/*
 * Drives one share of a secret into a chat. Another user posts a secret and starts a chat with the
 * signed-in user, whose push connection delivers that chat before the secret is opened from the
 * feed. The share menu item must open ShareToChatActivity carrying the secret's id, and the
 * backend store must count one share. A tap on the single listed chat must then leave a SECRET
 * message that refers to the secret as that chat's last message. The chat has to exist before the
 * picker opens, so that the picker can list it.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.share.ShareInsideController;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareToChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J39 and J52: the secret's share panel, "send to a chat", opens the chat picker with the secret and reports the
 * share (feed/share); tapping a chat sends the secret card into it, as a shared-secret message on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReportJobTest {

    @Test
    public void secretSharedIntoAChat() {
        Store.User author = StandIn.signUp("13900039108");
        String sid = Screens.post(author, "content", "转给朋友看看", "type", "ALL");
        NavigationActivity nav = Screens.home("13900039101");
        Store.User me = StandIn.backend().store.userByPhone("13900039101");
        // Push is started before the chat message is posted because the await below relies on the
        // new session reaching local chat storage by push.
        StandIn.startPush(nav, me);
        // The author messages me so that a chat between the two exists; its id is read from
        // data.chatId of the reply and used later to find the chat in the store.
        String chatId = StandIn.call("POST", "chat/message", StandIn.form("userId", me.id, "content", "在吗"),
                StandIn.cookie(author)).path("data").path("chatId").asText();
        Screens.await(() -> !AppFacade.instance().getChatSessionStorage().getChatSessions(1).isEmpty());   // pushed in
        SecretActivity secret = Screens.openFromFeed(nav, "转给朋友看看");
        Screens.menu(secret, secret.getString(R.string.share_chat));

        ShareToChatActivity picker = Screens.next(ShareToChatActivity.class);
        assertEquals(sid, ((ShareInsideController.ShareInsideSecretItem)
                picker.getIntent().getSerializableExtra("chatShareItem")).getSecretId());
        Store.Secret shared = StandIn.backend().store.secrets.get(sid);
        // The count must reach one after only opening the picker, before any chat has been tapped.
        Screens.await(() -> shared.shares == 1);
        RecyclerView chats = (RecyclerView) picker.findViewById(R.id.list);
        Screens.await(() -> {   // the one chat the stand-in lists for me
            // Measuring and laying out on each poll lets the RecyclerView create child views for
            // data that arrived since the last try, and getChildCount only counts views that have
            // been laid out.
            chats.measure(480, 800);
            chats.layout(0, 0, 480, 800);
            return chats.getChildCount() == 1;
        });
        chats.getChildAt(0).performClick();
        Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        Screens.await(() -> {
            // The message list is read under the store's lock so that size() and get() see the
            // same list while it may be appended to concurrently.
            synchronized (StandIn.backend().store) {
                Store.Message last = chat.messages.get(chat.messages.size() - 1);
                return "SECRET".equals(last.kind) && sid.equals(last.refId);
            }
        });
    }
}
