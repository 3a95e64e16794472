/*
 * Sends three pictures, of widths 31, 32 and 33, into a one-to-one chat from the other user's
 * account. The receiving app then opens the chat and taps the middle image bubble, and the test
 * checks ImagesActivity's position label and the loaded page. onScreen finds the page whose left
 * edge equals the pager's scroll offset and checks its URL and decoded bitmap. Paging to the third
 * picture repeats both checks.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.LoadingPhotoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

/** J20: of the several images in a chat, the one tapped opens in the image pager at its place, and paging moves on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImagesJobTest {

    /** Whether the page the pager has on screen shows, loaded, the picture stored under this id. */
    static boolean onScreen(ViewPager pager, String imageId) {
        // The page on screen is the child whose left edge equals pager.getScrollX(). Children with
        // zero width are not laid out yet and are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            LoadingPhotoView page = (LoadingPhotoView) pager.getChildAt(i);
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                // Matching the URL's last segment to the stored id ties the page to the exact
                // picture, and a BitmapDrawable shows that the load has finished.
                return page.imageUrl.endsWith("/" + imageId) && page.photoView.getDrawable() instanceof BitmapDrawable;
            }
        }
        return false;
    }

    @Test
    public void tappedImageOpensAtItsPageAndPages() throws Exception {
        Store.User me = StandIn.signUp("13800020101");
        Store.User other = StandIn.signUp("13800020102");
        String chatId = ChatScreens.chatFrom(other, me, "看图");
        List<String> pictures = new ArrayList<>();
        // Each picture's image id is read from the chat's last message right after it is sent,
        // keeping the ids in sending order.
        for (int width = 31; width <= 33; width++) {   // three pictures sent from the other user's app
            Map<String, Object> picture = new LinkedHashMap<>(form("chatId", chatId));
            picture.put("picture", StandIn.png(width, 23));
            call("POST", "chat/message", picture, cookie(other));
            pictures.add(ChatScreens.last(StandIn.backend().store.chats.get(chatId)).imageId);
        }

        NavigationActivity nav = ChatScreens.chatTab(me);
        SingleChatActivity screen = ChatScreens.open(nav, chatId, SingleChatActivity.class).get();
        ListView messages = (ListView) screen.findViewById(R.id.list_view);
        // Waiting for the bubble at index 2 ensures all three image bubbles are listed before the
        // middle one, at index 1, is tapped.
        idleUntil(() -> ChatScreens.bubble(messages, ChatMessage.Type.IMAGE, 2) != null, 10000);
        ChatScreens.bubble(messages, ChatMessage.Type.IMAGE, 1).performClick();

        ImagesActivity viewer = StandIn.started(ImagesActivity.class).get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        TextView page = (TextView) viewer.findViewById(R.id.ids);
        // Index 1 of three shows as 2/3, because the label counts from one.
        assertEquals("2/3", page.getText().toString());
        idleUntil(() -> onScreen(pager, pictures.get(1)), 15000);

        // Item 2 is the third picture, so the label shows 3/3 immediately, before the picture
        // itself has loaded.
        pager.setCurrentItem(2, false);   // a swipe to the next picture (its settling scroll not played)
        assertEquals("3/3", page.getText().toString());
        idleUntil(() -> onScreen(pager, pictures.get(2)), 15000);
    }
}
