package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgBibi;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J52: a bibi's detail shares it to a chat: the share dialog's chat entry opens the picker; after its
 * confirmation the chat opened shows the bibi card sent, and the stand-in holds it (chat/message bibiId).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBibiToChatJobTest {

    @Test
    public void shareBibiIntoChat() {
        Store.User me = StandIn.signUp("13800052031");
        Store.User friend = StandIn.signUp("13800052032");
        String chatId = ChatScreens.chatFrom(friend, me, "看看这个");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        NavigationActivity nav = ChatScreens.chatTab(me);
        ChatScreens.row(nav, chatId);   // the chat is known to the app

        BibiDetailActivity.start(nav, "910001");   // as a bibi card in the feed opens it
        BibiDetailActivity bibi = StandIn.started(BibiDetailActivity.class).get();
        idleUntil(() -> "周末宅家还是出门？".equals(((TextView) bibi.findViewById(R.id.tvHeadTitle)).getText().toString()), 10000);
        bibi.findViewById(R.id.share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(ShareAction.CHAT).performClick();
        ChatScreens.shareInto(chatId, ChatMsgBibi.class);
        idleUntil(() -> "BIBI".equals(last(chat).kind) && "910001".equals(last(chat).refId), 10000);
    }
}
