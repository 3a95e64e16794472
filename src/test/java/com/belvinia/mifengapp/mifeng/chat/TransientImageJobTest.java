/*
 * Sends a read-once image from the other user and opens it in the viewer from the chat. The viewer
 * loads it and shows its tips, and the backend records it as read before any touch. The image is
 * drawn only while a finger is held on the tips, and lifting the finger finishes the viewer. Back
 * in the chat, the same bubble then shows its read notice instead of the image, and a tap on it
 * starts no new viewer. Each step uses the bubble found by ChatScreens.bubble for the first
 * TRANSIENT_IMAGE row, looked up again after each change.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.image.ImageViewerJobTest;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.TransientImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * J20: a read-once image in a chat opens in its viewer, shows while held, and is then burnt: the stand-in has it
 * read (chat/read/message), the chat shows the read notice in its place and a tap on it opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TransientImageJobTest {

    /**
     * Sends one touch event straight to the view at point (1,1), with its down time equal to its
     * event time. This is enough for the viewer's press-and-release handling without going through
     * a window.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void showsOnceThenIsBurnt() throws Exception {
        Store.User me = StandIn.signUp("13800020201");
        Store.User other = StandIn.signUp("13800020202");
        String chatId = ChatScreens.chatFrom(other, me, "给你看个图");
        // Copied into a mutable map so the picture can be added next to the form fields; the
        // transient flag makes it a read-once image.
        Map<String, Object> picture = new LinkedHashMap<>(form("chatId", chatId, "transient", "true"));
        // The image is 41 wide, the width that ImageViewerJobTest.shows checks for below.
        picture.put("picture", StandIn.png(41, 23));
        call("POST", "chat/message", picture, cookie(other));
        // Taken from the store right after sending, so this is the image message whose readBy is
        // polled.
        Store.Message sent = ChatScreens.last(StandIn.backend().store.chats.get(chatId));

        NavigationActivity nav = ChatScreens.chatTab(me);
        SingleChatActivity screen = ChatScreens.open(nav, chatId, SingleChatActivity.class).get();
        ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0) != null, 10000);
        ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0).performClick();

        TransientImageActivity viewer = StandIn.started(TransientImageActivity.class).get();
        View tips = viewer.findViewById(R.id.tips);
        idleUntil(() -> tips.getVisibility() == View.VISIBLE, 15000);   // loaded: "hold to see"
        // The read is recorded once the viewer has loaded, before the image has ever been held.
        idleUntil(() -> sent.readBy.contains(me.id), 10000);
        // Loaded but not held, the image view must not show the picture yet.
        assertFalse(ImageViewerJobTest.shows(viewer.findViewById(R.id.image), 41));
        touch(tips, MotionEvent.ACTION_DOWN);
        assertTrue(ImageViewerJobTest.shows(viewer.findViewById(R.id.image), 41));
        touch(tips, MotionEvent.ACTION_UP);
        // Releasing the finger ends the single viewing at once.
        assertTrue(viewer.isFinishing());

        idleUntil(() -> ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0)
                .findViewById(R.id.read_tips).getVisibility() == View.VISIBLE, 10000);
        // The image view in the burnt bubble is anything but VISIBLE, so the picture is no longer
        // drawn in the chat.
        assertTrue(ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0)
                .findViewById(R.id.image).getVisibility() != View.VISIBLE);
        ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0).performClick();
        // Runs the main looper so a click that did start an activity has queued it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity start still queued and fails if any of them is the read-once
        // viewer again.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(TransientImageActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
