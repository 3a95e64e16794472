package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.secret.Screens;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

import java.time.Duration;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J41: the chat list (Navigation's CHAT tab) shows a chat another user started; a long press pins it,
 * remarks it and deletes it, each reaching the stand-in. Back on the tab, the pinned chat comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobTest {

    @Test
    public void listShowsChatThenPinRemarkDelete() {
        Store.User me = StandIn.signUp("13800041001");
        Store.User other = StandIn.signUp("13800041002");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        // Kept final so the waits below re-read this store entry while the app's calls change its
        // topTimes, remarks and hiddenFor.
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        String newer = ChatScreens.chatFrom(StandIn.signUp("13800041003"), me, "在吗");

        NavigationActivity nav = ChatScreens.chatTab(me);
        // Waiting for the later chat's row means the list has loaded before the observer is added,
        // so its first load is not counted.
        ChatScreens.row(nav, newer);
        final int[] reloads = new int[1];   // chat list answers the app has taken in
        Observer answers = (o, result) -> {
            // Comparing from the constant's side means a null event just fails to match.
            if (result instanceof ObserverResult && Integer.valueOf(3).equals(((ObserverResult) result).getEvent())) reloads[0]++;
        };
        HandlerRegistry.getInstance().getChatSyncManager().addObserver(answers);
        // The long press shows an item dialog; pick then chooses its entry by the label's text.
        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.top_chat));
        idleUntil(() -> chat.topTimes.containsKey(me.id), 10000);
        idleUntil(() -> reloads[0] >= 1 && ChatScreens.findRow(nav, chatId) != null   // first while the tab stays open
                && ((RecyclerView) nav.findViewById(R.id.recyclerview)).getChildAt(0) == ChatScreens.findRow(nav, chatId), 10000);
        // Reset so the next wait counts only answers that come after the tab switch.
        reloads[0] = 0;
        // Leaving for the home tab and coming back to the chat tab makes the list load again.
        tab(nav, R.string.main_navi_home);
        tab(nav, R.string.main_navi_chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a person's pause: the list's reloads go out
        idleUntil(() -> reloads[0] >= 2 && ChatScreens.findRow(nav, chatId) != null   // the tap's and the list's own, answered
                && ((RecyclerView) nav.findViewById(R.id.recyclerview)).getChildAt(0) == ChatScreens.findRow(nav, chatId), 10000);

        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.remark_chat));
        // The remark entry opens a dialog with a text field; it is the latest dialog shown.
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) remark.findViewById(R.id.new_remark)).setText("老同学");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "老同学".equals(chat.remarks.get(me.id)), 10000);

        ChatScreens.row(nav, chatId).performLongClick();
        ChatScreens.pick(nav.getString(R.string.delete_chat));
        // Deleting hides the chat for my user in the store, and the row must also leave the list.
        idleUntil(() -> chat.hiddenFor.contains(me.id) && ChatScreens.findRow(nav, chatId) == null, 10000);
        HandlerRegistry.getInstance().getChatSyncManager().deleteObserver(answers);
    }

    /** Taps the navigation's tab with this name. */
    private static void tab(NavigationActivity nav, int name) {
        // Finds the view that shows the tab's label.
        View v = Screens.withText(nav.getWindow().getDecorView(), nav.getString(name));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
