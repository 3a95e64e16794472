package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.VoiceAuditionActivity;
import com.qualeto.android.soundtouch.VoicePaths;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/**
 * J43 (voice effects): the voice pan's audition opens the effects screen; a voice recorded there is played through
 * the effect tapped (as AMR); back in the chat the pan has that effect, and the next voice is sent with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAuditionJobTest {

    @Test
    public void auditionedEffectIsTheOneSent() throws Exception {
        Store.User me = StandIn.signUp("13800043201");
        Store.User other = StandIn.signUp("13800043202");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        ChatScreens.microphone();
        screen.findViewById(R.id.add_voice).performClick();
        ChatScreens.layOut(screen);

        screen.findViewById(R.id.btn_voice_audition).performClick();
        ActivityController<VoiceAuditionActivity> started = StandIn.started(VoiceAuditionActivity.class);
        VoiceAuditionActivity audition = started.get();
        ChatScreens.record(audition.findViewById(R.id.btn_rec_voice), 1500);
        idleUntil(() -> amr("-TIANMEI.amr"), 15000);   // played at once through the pan's effect, 甜美
        View hunhou = tagged(audition.getWindow().getDecorView(), VoiceAudition.HUNHOU);
        hunhou.performClick();
        final View playing = hunhou.findViewById(R.id.voice_audition_playing_cover);
        idleUntil(() -> amr("-HUNHOU.amr") && playing.getVisibility() == View.VISIBLE, 15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));   // the sample plays to its end
        assertEquals(View.GONE, playing.getVisibility());

        audition.getActionBar().getCustomView().findViewById(R.id.action_bar_home).performClick();   // back
        ShadowActivity result = shadowOf(audition);
        shadowOf(screen).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());
        ChatScreens.layOut(screen);
        ChatScreens.record(screen.findViewById(R.id.btn_rec_voice), 1500);
        idleUntil(() -> "VOICE".equals(last(chat).kind), 15000);
        assertEquals("hunhou", last(chat).changedType);
    }

    /** Whether the audition has made the voice through that effect (the recording's name + suffix), as AMR. */
    private static boolean amr(String suffix) throws java.io.IOException {
        File[] files = new File(VoicePaths.getVoiceDirectory()).listFiles((dir, name) -> name.endsWith(suffix));
        return files != null && files.length == 1 && files[0].length() > 6
                && new String(Files.readAllBytes(files[0].toPath()), 0, 6, "ISO-8859-1").equals("#!AMR\n");
    }

    /** The effect's item in the audition screen's table (its image carries the effect). */
    private static View tagged(View v, Object tag) {
        if (tag.equals(v.getTag())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }
}
