/*
 * Shares a friend's card into a chat with a third user. Two mutual friend applications make the
 * friend, and the chat is opened from a different user, so the card's subject and the chat partner
 * are never the same person. The friend list is built directly; once a friend row loads, it leads
 * to the friend's info screen, whose share menu item opens the share dialog. Its chat entry hands
 * off to ChatScreens.shareInto for a ChatMsgUserInfo, and the test waits for a USER_INFO message
 * in the chat whose refUserId is the friend.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgUserInfo;
import com.belvinia.mifengapp.mifeng.models.entities.share.ShareAction;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendListActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J52: a friend's info screen (from the friend list) shares the friend's card to a chat: the share dialog's
 * chat entry opens the picker; after its confirmation the chat opened shows the card sent, and the stand-in
 * holds it (chat/message shareUserId).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUserToChatJobTest {

    @Test
    public void shareFriendCardIntoChat() {
        Store.User me = StandIn.signUp("13800052021");
        Store.User friend = StandIn.signUp("13800052022");
        Store.User other = StandIn.signUp("13800052023");
        call("POST", "application/friend", form("uid", me.id), cookie(friend));
        // A single application does not make them friends; the second, in the other direction,
        // completes it, which the friend list needs in order to show a row.
        call("POST", "application/friend", form("uid", friend.id), cookie(me));   // both applied: friends
        // The chat partner is other and not friend, so refUserId below can only match through the
        // shared card.
        String chatId = ChatScreens.chatFrom(other, me, "认识一下");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        NavigationActivity nav = ChatScreens.chatTab(me);
        ChatScreens.row(nav, chatId);   // the chat is known to the app

        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.list_view);
        // A one-element array lets the polling lambda store the row it found for use after the
        // wait.
        final View[] row = new View[1];
        idleUntil(() -> (row[0] = ChatScreens.friendRow(list)) != null, 10000);
        row[0].performClick();
        FriendInfoActivity info = StandIn.started(FriendInfoActivity.class).get();
        // Calls the menu handler directly with an item named menuShare instead of tapping the
        // action bar.
        info.onMenuItemClick(new MimiMenuItem("menuShare"));
        // The share dialog's chat entry is found in its decor view by the ShareAction.CHAT tag.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(ShareAction.CHAT).performClick();
        ChatScreens.shareInto(chatId, ChatMsgUserInfo.class);
        idleUntil(() -> "USER_INFO".equals(last(chat).kind) && friend.id.equals(last(chat).refUserId), 10000);
    }
}
