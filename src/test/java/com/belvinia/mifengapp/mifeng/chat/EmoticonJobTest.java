package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;

import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Emoticon;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * J43 (built-in emoticons): the emoticon pan's smiley goes into the input by name and is sent as its
 * formatted id, which the stand-in stores in the text message.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonJobTest {

    @Test
    public void builtInSmileyIsSentAsFormattedId() {
        Store.User me = StandIn.signUp("13800043001");
        Store.User other = StandIn.signUp("13800043002");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();

        screen.findViewById(R.id.add_emoticon).performClick();
        View root = screen.getWindow().getDecorView();   // laid out, so the pan's pager makes its pages
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View smiley = smiley(root);
        int id = (Integer) smiley.getTag();
        smiley.performClick();
        screen.clickOnSend(null);
        final String sent = Emoticon.values()[id - 1].formattedId();
        idleUntil(() -> me.id.equals(last(chat).senderId) && last(chat).content.contains(sent), 10000);
    }

    /** The first smiley tile of the pan's grid, as the grid draws it (an image tagged with its emoticon id). */
    private static View smiley(View v) {
        if (v instanceof android.widget.GridView && ((android.widget.GridView) v).getAdapter() != null
                && ((android.widget.GridView) v).getAdapter().getCount() > 0) {
            return tagged(((android.widget.GridView) v).getAdapter().getView(0, null, (ViewGroup) v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = smiley(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View tagged(View v) {
        if (v.getTag() instanceof Integer) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
