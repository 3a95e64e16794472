/*
 * Two tests cover the picture preview reached from a single chat's album panel, and both enter it
 * through pickFromAlbum. That helper answers the album picker's for-result intent with one file
 * path and returns the controller of the preview activity that starts. The first test ticks
 * read-once and sends, forwards the preview's result back to the chat by hand, then checks the
 * store's last message and the list's bubble. The second turns the media folder's path into a
 * plain file so that an edited copy cannot be saved. It then waits for the failure toast and
 * checks that send still returns the original picture's path.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.chat.ChatScreens.last;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.ChatSelectImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SingleChatActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * J43 (image): in a single chat the album pan's picker gives a picture, the preview's read-once option is ticked,
 * and the picture reaches the other user as a read-once image; the sender's list shows it as one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadOnceImageJobTest {

    @Test
    public void pickedPictureIsSentReadOnce() throws Exception {
        Store.User me = StandIn.signUp("13800043301");
        Store.User other = StandIn.signUp("13800043302");
        // The other user starts the chat with me, so it exists for me to open from the chat tab.
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        final Store.Chat chat = StandIn.backend().store.chats.get(chatId);
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        // The controller is kept because its intent is needed to route the preview's result back
        // to the chat.
        ActivityController<ChatSelectImageActivity> started = pickFromAlbum(screen, StandIn.picture("photo.png", 320, 240));
        ChatSelectImageActivity preview = started.get();
        ((CheckBox) preview.findViewById(R.id.auto_remove)).setChecked(true);   // 阅后即焚
        preview.findViewById(R.id.chat_btn_send).performClick();
        ShadowActivity result = shadowOf(preview);
        // Robolectric does not deliver the preview's result to the chat by itself, so the result
        // code and intent are handed over here, and that is what makes the chat send.
        shadowOf(screen).receiveResult(started.getIntent(), result.getResultCode(), result.getResultIntent());

        // The longer timeout covers the upload followed by the message.
        idleUntil(() -> "IMAGE".equals(last(chat).kind), 15000);
        Store.Message sent = last(chat);
        assertTrue(me.id.equals(sent.senderId) && sent.transientImage);
        // The message's image id must be a key in store.images, so the upload must have finished.
        assertNotNull(StandIn.backend().store.images.get(sent.imageId));
        final ListView messages = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> ChatScreens.bubble(messages, ChatMessage.Type.TRANSIENT_IMAGE, 0) != null, 10000);
    }

    /** An edit whose copy cannot be written (the media folder's name taken by a file) leaves send on the original. */
    @Test
    public void failedEditSendsTheOriginal() throws Exception {
        Store.User me = StandIn.signUp("13800043303");
        Store.User other = StandIn.signUp("13800043304");
        String chatId = ChatScreens.chatFrom(other, me, "你好");
        SingleChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), chatId, SingleChatActivity.class).get();
        File picture = StandIn.picture("photo.png", 320, 240);
        ChatSelectImageActivity preview = pickFromAlbum(screen, picture).get();

        // deleteQuietly clears whatever is at the folder's path, then an empty file takes the
        // name, so creating the folder there fails.
        File media = new File(Environment.getExternalStorageDirectory(), "mimi");
        FileUtils.deleteQuietly(media);
        Files.write(media.toPath(), new byte[0]);
        preview.findViewById(R.id.chat_btn_edit).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivityForResult().intent;
        File edited = StandIn.picture("edited.png", 320, 240);
        // The editor's result gives the edited picture's path under "extra_output" and marks it as
        // edited with "image_is_edit".
        shadowOf(preview).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("extra_output", edited.getPath()).putExtra("image_is_edit", true));
        String failed = preview.getString(R.string.toast_process_image_failed);
        // The instanceof check keeps the cast from failing when the latest toast's view is not a
        // TextView.
        idleUntil(() -> ShadowToast.getLatestToast().getView() instanceof TextView
                && failed.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()), 10000);

        preview.findViewById(R.id.chat_btn_send).performClick();
        // The path returned on send must still be the original picture's, not the edited one.
        assertEquals(picture.getPath(), shadowOf(preview).getResultIntent().getStringExtra("path"));
    }

    /** The album pan's picker gives that picture (read and write already granted on an earlier ask); the preview it opens. */
    private static ActivityController<ChatSelectImageActivity> pickFromAlbum(SingleChatActivity screen, File picture) {
        // Granting before the clicks lets the album button start the picker directly instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The add button opens the panel that holds the album button.
        screen.findViewById(R.id.add).performClick();
        screen.findViewById(R.id.pan_album).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        return StandIn.started(ChatSelectImageActivity.class);
    }
}
