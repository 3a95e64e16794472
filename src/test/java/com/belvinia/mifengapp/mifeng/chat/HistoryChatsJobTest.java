/*
 * Through direct backend calls, one test has the user post a secret, has two other users each
 * start a chat on it, and makes one of those users a friend by applying in both directions. It
 * then walks the app from the friend list to that friend's info screen and on to the history chat
 * list. Rows are found by chat id through ChatScreens helpers, and each lookup polls with
 * idleUntil because the lists fill from asynchronous requests. The history must list the friend's
 * chat and must not list the stranger's.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.HistoryChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.discover.DiscoverItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J50: a friend's info screen (from the friend list) opens the history chats with that friend
 * (chat/history-previews): the chat about the user's secret the friend started shows, another user's does not.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryChatsJobTest {

    @Test
    public void historyListsTheChatsWithThatFriend() {
        Store.User me = StandIn.signUp("13800050031");
        Store.User friend = StandIn.signUp("13800050032");
        Store.User stranger = StandIn.signUp("13800050033");
        // Both chats below are tied to this secret through its id, read from data.secret.id.
        String secretId = call("POST", "secret/create", form("content", "今天升职了", "type", "ALL"), cookie(me))
                .path("data").path("secret").path("id").asText();
        // Each reply's chatId is what the history list's rows are later matched against.
        String theirs = call("POST", "chat/message", form("secretId", secretId, "content", "恭喜"), cookie(friend)).path("data").path("chatId").asText();
        String other = call("POST", "chat/message", form("secretId", secretId, "content", "羡慕"), cookie(stranger)).path("data").path("chatId").asText();
        call("POST", "application/friend", form("uid", me.id), cookie(friend));
        call("POST", "application/friend", form("uid", friend.id), cookie(me));   // both applied: friends
        ChatScreens.chatTab(me);

        // The friend list is built directly with Robolectric rather than reached through the
        // navigation screen.
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.list_view);
        final View[] row = new View[1];
        // friendRow returns null until the list holds a friend row; the array carries the row
        // found out of the lambda.
        idleUntil(() -> (row[0] = ChatScreens.friendRow(list)) != null, 10000);
        row[0].performClick();
        FriendInfoActivity info = StandIn.started(FriendInfoActivity.class).get();
        TextView name = (TextView) info.findViewById(R.id.nice_name);   // the friend never set a gender
        // The name view must be shown and hold the friend's name; otherwise the test fails here
        // with its own message.
        if (!name.isShown() || !friend.name.equals(name.getText().toString())) throw new AssertionError("friend info hides the name");
        ViewGroup items = (ViewGroup) info.findViewById(R.id.buttonLayout);
        // The history entry is found by its title matching the history_chat string rather than by
        // a view id, and each matching item is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof DiscoverItemView && info.getString(R.string.history_chat)
                    .equals(((DiscoverItemView) item).getTitleView().getText().toString())) item.performClick();
        }

        HistoryChatListActivity history = StandIn.started(HistoryChatListActivity.class).get();
        final RecyclerView chats = (RecyclerView) history.findViewById(R.id.chat_list);
        idleUntil(() -> ChatScreens.findRow(chats, theirs) != null, 10000);
        // This check runs only after the friend's chat has appeared, so the list has loaded when
        // the stranger's chat is looked for.
        if (ChatScreens.findRow(chats, other) != null) throw new AssertionError("history shows another user's chat");
    }
}
