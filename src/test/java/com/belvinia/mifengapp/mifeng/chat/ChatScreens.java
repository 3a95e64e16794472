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
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChat;
import com.belvinia.mifengapp.mifeng.models.entities.chat.GroupChatType;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatSquareActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.ShareToChatActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.friend.ShowFriendItemView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** Support for the chat jobs: the signed-in chat tab, its rows, the messages a chat screen lists. */
public final class ChatScreens {
    private ChatScreens() {
    }

    /**
     * Signs the app in as a user already signed up (the last test's user signs out first: the app's statics
     * outlive a test), lets the first-run guide count as done, opens the CHAT tab as the app does and starts push.
     */
    public static NavigationActivity chatTab(Store.User user) {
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

    /** Opens the group square of the user's organisation (one tab, as the feed's header asks); returns its list. */
    static ListView square(NavigationActivity nav) {
        StandIn.idleUntil(() -> AppFacade.instance().getUserService().getMyOrganizationV2() != null, 10000);
        OrganizationV2 org = AppFacade.instance().getUserService().getMyOrganizationV2();
        GroupChatType type = new GroupChatType(org.getId(), org.getName(), 0, 0);
        type.setCircleType(org.getCircleType());
        type.setCircle(org);
        GroupChatSquareActivity.start(nav, type, "SingleGroupChatType");
        return (ListView) StandIn.started(GroupChatSquareActivity.class).get().findViewById(R.id.list_view);
    }

    /** The row the square's list draws for this group, once it lists it. */
    static View squareRow(ListView list, String groupId) {
        final View[] row = new View[1];
        StandIn.idleUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof GroupChat && groupId.equals(((GroupChat) item).getChatId())) row[0] = list.getAdapter().getView(i, null, list);
            }
            return row[0] != null;
        }, 10000);
        return row[0];
    }

    /** The view under root that shows this text (a row's title, a tab's label), or null. */
    static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The chat list row of this chat, once the list shows it (laid out, so it can be tapped). */
    public static View row(NavigationActivity nav, String chatId) {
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

    /** The bubble of the n-th message of this ChatMessage.Type (0-based) a chat screen's list draws, or null. */
    static View bubble(ListView list, int type, int n) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).getType() == type && n-- == 0) {
                View row = list.getAdapter().getView(i, null, list);
                return ((android.view.ViewGroup) row.findViewById(R.id.content_container)).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * In the chat picker the share opened, taps the chat's row and sends in the confirmation shown; waits
     * until the chat screen the picker then opens shows the card of that type as sent (the answer parsed).
     */
    static void shareInto(String chatId, Class<?> card) {
        ShareToChatActivity picker = StandIn.started(ShareToChatActivity.class).get();
        final View[] row = new View[1];
        StandIn.idleUntil(() -> (row[0] = findRow((RecyclerView) picker.findViewById(R.id.list), chatId)) != null, 10000);
        row[0].performClick();
        StandIn.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ListView messages = (ListView) StandIn.started(SingleChatActivity.class).get().findViewById(R.id.list_view);
        StandIn.idleUntil(() -> {
            for (int i = 0; messages.getAdapter() != null && i < messages.getAdapter().getCount(); i++) {
                Object item = messages.getAdapter().getItem(i);
                if (item instanceof ChatMessage && card.isInstance(((ChatMessage) item).getChatMsgItem())
                        && ((ChatMessage) item).getStatus() == 0) return true;
            }
            return false;
        }, 10000);
    }

    /** Lays the screen's window out (480x800), so galleries, pagers and grids make their items, then runs what that posts. */
    static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Drags a finger down the view by that many pixels, slowly, and lifts it where it came to rest. */
    static void drag(View view, int pixels) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= pixels + 500; y += 20) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 20, android.view.MotionEvent.ACTION_MOVE, 100, Math.min(y, pixels), 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, pixels, 0));
    }

    /**
     * The device's audio for the recorder (Robolectric's AudioRecord source: a 437 Hz tone, read as fast as it
     * is spoken, 8000 samples a second) and for the player (Robolectric's MediaPlayer: every voice file lasts 1 s).
     */
    static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 437 * sample++ / 8000));
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i % 2 == 0 ? 0 : 40);
                return size;
            }
        });
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Holds a voice panel's record button down that long (real time: the panel times the press), then lets go. */
    static void record(View button, long millis) throws InterruptedException {
        record(button, millis, android.view.MotionEvent.ACTION_UP);
    }

    /** As record, ending the press with that action (ACTION_CANCEL: the system takes the gesture away). */
    static void record(View button, long millis, int endAction) throws InterruptedException {
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, endAction, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));   // it stops 300 ms later
    }

    /** The first friend's row in the friend list (FriendSectionAdapter), or null. */
    static View friendRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v instanceof ShowFriendItemView) return v;
        }
        return null;
    }

    /** The other user's app sends the first message to me; the chat's id. */
    static String chatFrom(Store.User other, Store.User me, String text) {
        return StandIn.call("POST", "chat/message", StandIn.form("userId", me.id, "content", text), StandIn.cookie(other))
                .path("data").path("chatId").asText();
    }

    /** The owner's app creates a group chat in the circle 900101; the group's id. */
    static String groupOf(Store.User owner, String name) {
        return StandIn.call("POST", "chat/group", StandIn.form("name", name, "circleId", "900101"), StandIn.cookie(owner))
                .path("data").path("chatId").asText();
    }

    static Store.Message last(Store.Chat chat) {
        synchronized (StandIn.backend().store) {
            return chat.messages.get(chat.messages.size() - 1);
        }
    }
}
