package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.share.SecretShareController;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareToChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J52: a secret's "share to chat" opens the chat picker; tapping a chat sends the secret card into it,
 * and the stand-in delivers it as a shared-secret message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToChatJobTest {

    @Test
    public void shareSecretIntoChat() {
        Store.User me = StandIn.signUp("13800052001");
        Store.User friend = StandIn.signUp("13800052002");
        String chatId = call("POST", "chat/message", form("userId", me.id, "content", "在吗"), cookie(friend))
                .path("data").path("chatId").asText();
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        String secretId = call("POST", "secret/create", form("content", "春天来了", "type", "ALL"), cookie(friend))
                .path("data").path("secret").path("id").asText();
        NavigationActivity nav = ChatScreens.chatTab(me);
        ChatScreens.row(nav, chatId);   // the chat is known to the app

        Secret secret = new Secret(secretId);
        secret.setContent("春天来了");
        new SecretShareController(secret, nav, null, false).shareToWMChat();   // as the secret's share panel does
        ShareToChatActivity picker = StandIn.started(ShareToChatActivity.class).get();
        final View[] row = new View[1];
        idleUntil(() -> (row[0] = ChatScreens.findRow((RecyclerView) picker.findViewById(R.id.list), chatId)) != null, 10000);
        row[0].performClick();
        idleUntil(() -> "SECRET".equals(last(chat).kind) && secretId.equals(last(chat).refId), 10000);
    }
}
