package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.RemarkedChatListActivity;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J50: the remarked-chats list (chat/remark-previews) shows the chat the user remarked, and "my groups"
 * (chat/group/my) shows the group the user owns and the one they joined, both opened as the friends
 * screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListsJobTest {

    @Test
    public void remarkedChatsAndMyGroups() {
        Store.User me = StandIn.signUp("13800050001");
        Store.User other = StandIn.signUp("13800050002");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        // Posting the chat id with a remark sets my user's remark on that chat, so the chat
        // qualifies for the remarked list.
        call("POST", "chat", form("cid", chatId, "remark", "同事"), cookie(me));
        String mine = ChatScreens.groupOf(me, "我的小组");
        String theirs = ChatScreens.groupOf(other, "他的小组");
        // Joining the other user's group gives my user one group as a member next to the one it
        // owns.
        call("POST", "chat/group/join", form("cid", theirs), cookie(me));
        NavigationActivity nav = ChatScreens.chatTab(me);

        RemarkedChatListActivity.start(nav);
        // started returns the controller of the activity that start just asked for.
        RemarkedChatListActivity remarked = StandIn.started(RemarkedChatListActivity.class).get();
        final RecyclerView list = (RecyclerView) remarked.findViewById(R.id.chat_list);
        idleUntil(() -> {
            // The sessions are read again on each poll, so the loop sees the adapter's data once
            // it has been replaced.
            for (ChatSession s : ((ChatSessionAdapter) list.getAdapter()).getSessions()) if (chatId.equals(s.getSessionId())) return true;
            return false;
        }, 10000);

        GroupChatListActivity.start(nav);
        GroupChatListActivity groups = StandIn.started(GroupChatListActivity.class).get();
        final ExpandableListView sections = (ExpandableListView) groups.findViewById(R.id.expend_list);
        idleUntil(() -> listed(sections.getExpandableListAdapter(), 0, mine) && listed(sections.getExpandableListAdapter(), 1, theirs), 10000);
    }

    private static boolean listed(ExpandableListAdapter adapter, int section, String chatId) {
        // Returns false while the adapter is missing or has too few sections, so idleUntil keeps
        // waiting instead of failing.
        if (adapter == null || adapter.getGroupCount() <= section) return false;
        for (int i = 0; i < adapter.getChildrenCount(section); i++) {
            Object child = adapter.getChild(section, i);
            // The instanceof check skips children that are not group chats.
            if (child instanceof GroupChat && chatId.equals(((GroupChat) child).getChatId())) return true;
        }
        return false;
    }
}
