package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;
import com.qualeto.android.soundtouch.VoicePaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/**
 * J43 (voice): a voice held on the chat's voice pan reaches the other user as AMR as long as the press, with the
 * pan's voice effect; their voice reply, tapped, is fetched from the stand-in and played to its end; its menu
 * switches playback to the earpiece and the screen shows the hint. A far proximity reading while it plays shows the
 * speaker hint.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageJobTest {

    @Test
    public void recordSendAndPlayTheReply() throws Exception {
        Store.User me = StandIn.signUp("13800043101");
        Store.User other = StandIn.signUp("13800043102");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        ChatScreens.microphone();

        screen.findViewById(R.id.add_voice).performClick();
        ChatScreens.layOut(screen);   // the effect gallery selects its item once laid out
        ChatScreens.record(screen.findViewById(R.id.btn_rec_voice), 1500);
        idleUntil(() -> "VOICE".equals(last(chat).kind), 15000);
        Store.Message sent = last(chat);
        assertEquals(me.id, sent.senderId);
        assertEquals("tianmei", sent.changedType);   // the pan's first effect, 甜美
        byte[] voice = StandIn.backend().store.images.get(sent.imageId);
        assertEquals("#!AMR\n", new String(voice, 0, 6, "ISO-8859-1"));
        assertTrue("AMR frames of 20 ms, for most of the 1.5 s press", (voice.length - 6) / 32 * 20 >= 750);

        Thread.sleep(600);   // the screen reloads at most once per 500 ms
        Map<String, Object> reply = new LinkedHashMap<>(form("chatId", chatId, "duration", "2000"));
        reply.put("voice", voice);
        call("POST", "chat/message", reply, cookie(other));
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.bubble(messages, ChatMessage.Type.VOICE, 1) != null, 15000);
        ChatScreens.bubble(messages, ChatMessage.Type.VOICE, 1).performClick();
        idleUntil(() -> status(messages) == ChatMsgVoice.VoiceStatus.PLAYING, 10000);
        // a far proximity reading while it plays shows the speaker hint at once, with the background worker busy
        CountDownLatch busy = new CountDownLatch(1);
        ThreadHelper.runInBackground(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        screen.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        busy.countDown();
        TextView hint = (TextView) screen.findViewById(R.id.play_voice_mode);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(screen.getString(R.string.hint_play_voice_speaker), hint.getText().toString());
        ChatMsgVoice played = (ChatMsgVoice) item(messages).getChatMsgItem();
        File fetched = new File(VoicePaths.getVoiceDirectory() + AppUtils.toHashKey(played.getVoiceUrl()));
        assertArrayEquals(voice, Files.readAllBytes(fetched.toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ChatMsgVoice.VoiceStatus.INIT, status(messages));

        // the voice's menu switches to the earpiece, and the screen says so
        ChatScreens.bubble(messages, ChatMessage.Type.VOICE, 1).performLongClick();
        ChatScreens.pick(screen.getString(R.string.message_action_play_voice_earpiece));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(screen.getString(R.string.hint_play_voice_earpiece), hint.getText().toString());
    }

    /** A press the system takes away (ACTION_CANCEL) ends the recording unsent, and the 60 s cap sends nothing later. */
    @Test
    public void cancelledPressSendsNothing() throws Exception {
        Store.User me = StandIn.signUp("13800043103");
        Store.User other = StandIn.signUp("13800043104");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        ChatScreens.microphone();

        screen.findViewById(R.id.add_voice).performClick();
        ChatScreens.layOut(screen);
        ChatScreens.record(screen.findViewById(R.id.btn_rec_voice), 1500, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // past the 60 s cap
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // time for a send to reach the stand-in
        }
        assertTrue(ChatSyncManager.syncEnabled);
        assertEquals("你好", last(chat).content);
    }

    /** The lock the chat screen holds while the phone is at the ear turns the screen off. */
    @Test
    public void earLockTurnsTheScreenOff() throws Exception {
        Store.User me = StandIn.signUp("13800043105");
        Store.User other = StandIn.signUp("13800043106");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        PowerManager.WakeLock lock = ReflectionHelpers.getField(screen, "wakeLock");
        assertEquals(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
    }

    /** The reply: the second voice message the list shows. */
    private static ChatMessage item(ListView messages) {
        for (int i = 0, n = 0; i < messages.getAdapter().getCount(); i++) {
            Object item = messages.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).isVoice() && n++ == 1) return (ChatMessage) item;
        }
        return null;
    }

    private static ChatMsgVoice.VoiceStatus status(ListView messages) {
        return ((ChatMsgVoice) item(messages).getChatMsgItem()).getStatus();
    }
}
