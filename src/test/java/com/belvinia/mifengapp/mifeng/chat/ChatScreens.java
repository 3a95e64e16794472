package com.belvinia.mifengapp.mifeng.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgText;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.apdaters.chat.ChatSessionAdapter;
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

    /** The chat list once it shows this many rows. */
    static RecyclerView chatList(NavigationActivity nav, int rows) {
        final RecyclerView[] list = new RecyclerView[1];
        try {
            StandIn.idleUntil(() -> (list[0] = (RecyclerView) nav.findViewById(R.id.recyclerview)) != null
                    && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("chat list rows: " + (list[0] == null || list[0].getAdapter() == null ? "none"
                    : sessions((ChatSessionAdapter) list[0].getAdapter())) + ", expected " + rows);
        }
        list[0].measure(480, 800);
        list[0].layout(0, 0, 480, 800);
        return list[0];
    }

    private static String sessions(ChatSessionAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (ChatSession s : adapter.getSessions()) out.append(s.getType()).append(':').append(s.getSessionId()).append(' ');
        return out.toString();
    }

    /** Taps the first row of the chat list; returns the chat screen it opens. */
    static <T extends Activity> ActivityController<T> openFirst(RecyclerView list, Class<T> screen) {
        list.getChildAt(0).performClick();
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
                    && text.equals(((ChatMsgText) ((ChatMessage) item).getChatMsgItem()).getContent())) return i;
        }
        return -1;
    }

    static Store.Message last(Store.Chat chat) {
        synchronized (StandIn.backend().store) {
            return chat.messages.get(chat.messages.size() - 1);
        }
    }
}
