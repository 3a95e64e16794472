/*
 * Sets up a group owned by one user and a second member who posts a message. The test then drives
 * the owner's app through the whole ban: tapping the message's avatar opens FriendInfoActivity, a
 * one-day ban is chosen, the ban's line appears in the chat, and the member manager's banned tab
 * and GroupBannedActivity lift it. Each action is confirmed in StandIn's store: banOf finds the
 * active ban record, and the unban shows as a status beginning with UNBANED. banLine locates the
 * ban's line in a chat list by its message item type.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBannedMember;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgGroupBannedMember;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupBannedActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatMemberManagerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.FriendInfoActivity;
import com.belvinia.mifengapp.mifeng.ui.groupchat.BannedMembersFragment;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J49: the owner taps a member's avatar in the group and bans them for a day (chat/group/ban); the member
 * manager's tab "禁言成员" (chat/member/bans) lists them, and the ban's detail lifts it (chat/member/ban/cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class BanMemberJobTest {

    @Test
    public void ownerBansMemberThenLiftsTheBan() {
        Store.User me = StandIn.signUp("13800049011");
        Store.User member = StandIn.signUp("13800049012");
        String groupId = ChatScreens.groupOf(me, "读书会");
        // The member joins and posts through direct calls with their cookie, so the owner's chat
        // has a message whose avatar can be tapped.
        call("POST", "chat/group/join", form("cid", groupId), cookie(member));
        call("POST", "chat/message", form("chatId", groupId, "content", "广告广告"), cookie(member));
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        NavigationActivity nav = ChatScreens.chatTab(me);
        GroupChatActivity screen = ChatScreens.open(nav, groupId, GroupChatActivity.class).get();
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.find(messages, "广告广告") >= 0, 10000);

        // The adapter builds the message's row fresh, with null as convertView. Clicking its
        // avatar opens the member's info page.
        messages.getAdapter().getView(ChatScreens.find(messages, "广告广告"), null, messages).findViewById(R.id.avatar).performClick();
        final View mute = StandIn.started(FriendInfoActivity.class).get().findViewById(R.id.mute);
        idleUntil(mute::isShown, 10000);   // the owner's rows show once the member's info is answered
        mute.performClick();
        // The ban length is chosen by its shown one-day string.
        ChatScreens.pick(screen.getString(R.string.one_day));
        idleUntil(() -> banOf(group, member) != null, 10000);
        // The ban record is kept so that its time can be set and its status watched later.
        final Store.Ban ban = banOf(group, member);
        idleUntil(() -> banLine(messages) >= 0, 10000);   // the owner's open chat shows the ban's line as made
        // the chat opened again shows the ban's line, the member's avatar drawn in place of 头像
        final ListView lines = (ListView) ChatScreens.open(nav, groupId, GroupChatActivity.class).get().findViewById(R.id.list_view);
        // A one-element array lets the lambda store the found index for use after the wait.
        final int[] line = {-1};
        idleUntil(() -> (line[0] = banLine(lines)) >= 0, 10000);
        final TextView text = (TextView) lines.getAdapter().getView(line[0], null, lines).findViewById(R.id.content);
        idleUntil(() -> {
            // Spans over characters 0 to 2 cover the two-character 头像 placeholder. A
            // RoundedDrawable there means the avatar image has loaded.
            for (ImageSpan avatar : ((Spanned) text.getText()).getSpans(0, 2, ImageSpan.class)) {
                if (avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable) return true;   // the loaded avatar
            }
            return false;
        }, 10000);

        // GregorianCalendar months count from zero, so month 2 appears as 03 in the expected row
        // text, and hour 14 checks the 24-hour format. The store record is changed before the
        // manager is opened, so the banned list answer carries this time.
        ban.time = new java.util.GregorianCalendar(2026, 2, 2, 14, 30).getTimeInMillis();   // banned in the afternoon
        shadowOf(screen).clickMenuItem(R.id.action_info);
        StandIn.started(GroupChatInfoOwnerActivity.class).get().findViewById(R.id.member).performClick();
        GroupChatMemberManagerActivity manager = StandIn.started(GroupChatMemberManagerActivity.class).get();
        ((View) ChatScreens.withText(manager.findViewById(R.id.viewpagertab), "禁言成员").getParent()).performClick();
        final ListView[] banned = new ListView[1];
        idleUntil(() -> {
            for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
                // The fragment's own view is the ListView, so it is cast directly.
                if (f instanceof BannedMembersFragment && f.getView() != null) banned[0] = (ListView) f.getView();
            }
            // Banned member ids take the form userId@groupId; for example, user u1 in group g1
            // gives u1@g1.
            return banned[0] != null && banned[0].getAdapter().getCount() == 1
                    && (member.id + "@" + groupId).equals(((ChatBannedMember) banned[0].getAdapter().getItem(0)).getBannedUser().getId());
        }, 10000);

        View row = banned[0].getAdapter().getView(0, null, banned[0]);
        assertEquals("2026-03-02 14:30", ((TextView) row.findViewById(R.id.banned_time)).getText().toString());   // on the 24-hour clock
        row.performClick();
        StandIn.started(GroupBannedActivity.class).get().findViewById(R.id.unbanned).performClick();
        // Lifting the ban asks for confirmation, and the positive button sends it.
        StandIn.dialogButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ban.status.startsWith("UNBANED"), 10000);
    }

    /**
     * Returns the index of the first ChatMessage whose item is a ChatMsgGroupBannedMember, or -1.
     * A null adapter also gives -1, so the method can be polled before the list is set up.
     */
    private static int banLine(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getChatMsgItem() instanceof ChatMsgGroupBannedMember) return i;
        }
        return -1;
    }

    /**
     * Returns the member's ban whose status starts with BANED, read while holding the store's
     * monitor. A lifted ban's status starts with UNBANED, which does not start with BANED, so
     * lifted bans never match.
     */
    private static Store.Ban banOf(Store.Chat group, Store.User member) {
        synchronized (StandIn.backend().store) {
            for (Store.Ban b : group.bans) if (member.id.equals(b.userId) && b.status.startsWith("BANED")) return b;
        }
        return null;
    }
}
