package com.belvinia.mifengapp.mifeng.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** Support for the chat jobs: the signed-in chat tab, its rows, the messages a chat screen lists. */
final class ChatScreens {
    private ChatScreens() {
    }

    /**
     * Signs the app in as a user already signed up (the last test's user signs out first: the app's statics
     * outlive a test), lets the first-run guide count as done, opens the CHAT tab as the app does and starts push.
     */
    static NavigationActivity chatTab(Store.User user) {
        AppFacade.instance().getUserService().logoutAndClean();
        StandIn.useStandIn(RuntimeEnvironment.getApplication());
        StandIn.logIn(user);
        StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // where the login leads
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);
        NavigationActivity.startWithTab(RuntimeEnvironment.getApplication(), "CHAT");
        NavigationActivity nav = StandIn.started(NavigationActivity.class).get();
        StandIn.startPush(nav, user);
        return nav;
    }

    /** The chat list row of this chat, once the list shows it (laid out, so it can be tapped). */
    static View row(NavigationActivity nav, String chatId) {
        final View[] row = new View[1];
        try {
            StandIn.idleUntil(() -> (row[0] = findRow(nav, chatId)) != null, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("chat list shows no row for " + chatId);
        }
        return row[0];
    }

    static View findRow(NavigationActivity nav, String chatId) {
        return findRow((RecyclerView) nav.findViewById(R.id.recyclerview), chatId);
    }

    /** The row of this chat in a list of chat sessions (laid out), or null. */
    static View findRow(RecyclerView list, String chatId) {
        if (list == null || list.getAdapter() == null) return null;
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            ChatSession session = (ChatSession) list.getChildAt(i).getTag(R.id.chat_preview_tag);
            if (session != null && chatId.equals(session.getSessionId())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the chat's row in the chat list; returns the chat screen it opens. */
    static <T extends Activity> ActivityController<T> open(NavigationActivity nav, String chatId, Class<T> screen) {
        row(nav, chatId).performClick();
        return StandIn.started(screen);
    }

    /** Picks the entry with this label in the item dialog shown last. */
    static void pick(String label) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The row (header views counted) of the text message with that content in a chat screen's list, or -1. */
    static int find(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getChatMsgItem() instanceof ChatMsgText
                    && text.equals(((ChatMsgText) ((ChatMessage) item).getChatMsgItem()).getContent().trim())) return i;
        }
        return -1;
    }

    /** Long-presses the message with this text in a chat screen's list (its bubble, as a finger would). */
    static void longPress(ListView messages, String text) {
        View row = messages.getAdapter().getView(find(messages, text), null, messages);
        ((android.view.ViewGroup) row.findViewById(R.id.content_container)).getChildAt(0).performLongClick();
    }

    static Store.Message last(Store.Chat chat) {
        synchronized (StandIn.backend().store) {
            return chat.messages.get(chat.messages.size() - 1);
        }
    }
}
