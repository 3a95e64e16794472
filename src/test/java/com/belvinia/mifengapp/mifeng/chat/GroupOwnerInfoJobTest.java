/*
 * Drives the group owner's info screen. It checks the member count and name, turns join validation
 * on with a question, sets a new group icon from an album picture, and checks the description
 * editor's counter. Every change is confirmed on the backend store by polling, and only then on
 * the screen. The icon step depends on order: permissions are granted, the album option is picked,
 * the picker's result is fed back, and then the crop screen runs. The editText helper searches a
 * row's view tree depth first for the field to type into.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.tasks.GroupChatUpdateTask;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.ChatInfoTextEditActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoOwnerActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.SetGroupChatPermissionActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.SectionCheckBoxItemView;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

/**
 * J46 (owner) / J48 (validation on): the owner's group info, opened from the group chat's info button, shows the
 * group's name and members; its "permission" row turns join validation on with a question, which the stand-in
 * keeps and the info screen's permission row then tells of; the header's icon takes an album picture through the crop
 * screen, which goes up as the group's icon (chat/group with cid) and shows in the header; the description editor
 * counts what is typed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupOwnerInfoJobTest {

    /**
     * The test throws Exception because ImageIO.read can throw IOException.
     */
    @Test
    public void ownerSeesInfoAndTurnsValidationOn() throws Exception {
        Store.User me = StandIn.signUp("13800046101");
        Store.User member = StandIn.signUp("13800046102");
        String groupId = ChatScreens.groupOf(me, "摄影社");
        call("POST", "chat/group/join", form("cid", groupId), cookie(member));
        final Store.Chat group = StandIn.backend().store.chats.get(groupId);
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();

        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoOwnerActivity info = StandIn.started(GroupChatInfoOwnerActivity.class).get();
        final ChatInfoItemSummaryView members = (ChatInfoItemSummaryView) info.findViewById(R.id.member);
        // The member count loads after the screen opens, so it is polled. The 2 counts the owner
        // plus the one member who joined.
        idleUntil(() -> info.getString(R.string.group_chat_info_member_all, 2).equals(members.getSummaryText()), 10000);
        assertEquals("摄影社", ((ChatInfoItemSummaryView) info.findViewById(R.id.topic)).getSummaryText());
        assertNotNull(ChatScreens.withText(members, "群成员"));   // the row's title

        // The permission screen's checkbox turns validation on. Its question is typed into the
        // EditText found inside the question row, and the action_save menu item sends both to the
        // backend.
        info.findViewById(R.id.permission).performClick();
        SetGroupChatPermissionActivity permission = StandIn.started(SetGroupChatPermissionActivity.class).get();
        ((SectionCheckBoxItemView) permission.findViewById(R.id.create_group_chat_validation)).getCheckBox().performClick();
        editText(permission.findViewById(R.id.create_group_chat_validation_question)).setText("最喜欢的相机？");
        shadowOf(permission).clickMenuItem(R.id.action_save);
        idleUntil(() -> group.validationNeeded && "最喜欢的相机？".equals(group.validationQuestion), 10000);

        final ChatInfoItemSummaryView rules = (ChatInfoItemSummaryView) info.findViewById(R.id.permission);
        // The owner's info screen updates its permission summary after the save without being
        // reopened. The summary is polled until it equals this string.
        idleUntil(() -> info.getString(R.string.group_chat_info_permission_non_need_validation).equals(rules.getSummaryText()), 10000);

        // Granting storage access up front keeps the avatar flow from stopping at a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(   // granted on an earlier ask
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.avatar).performClick();
        ChatScreens.pick("从相册选择");
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // The picture is 300 by 400. A square stored image can therefore only come from the crop
        // step, not from the source.
        File icon = StandIn.picture("icon.png", 300, 400);
        // The picker answers with a select_result list holding the one file path, which the info
        // screen hands on to the crop screen.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(icon.getPath()))));
        StandIn.crop(info);
        // A longer wait than elsewhere, because cropping, encoding and uploading all happen before
        // iconId is set.
        idleUntil(() -> group.iconId != null, 15000);
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(StandIn.backend().store.images.get(group.iconId)));
        // A delta of 1 allows a one-pixel difference from rounding in the crop.
        assertEquals(stored.getHeight(), stored.getWidth(), 1);   // the square frame's crop
        // The low byte of the ARGB value is the blue channel. Below 64 of 255, the centre pixel is
        // still dark.
        assertTrue((stored.getRGB(stored.getWidth() / 2, stored.getHeight() / 2) & 0xFF) < 64);   // of the black picture, lightly tinted
        ImageView shown = (ImageView) info.findViewById(R.id.avatar);
        // A RoundedDrawable means the header's ImageView was filled through the image loader's
        // rounded displayer, showing the new icon.
        idleUntil(() -> shown.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000);

        // the description editor, also where empty text may be saved, counts what is typed
        ChatInfoTextEditActivity.start(info, GroupChatUpdateTask.GroupSettingType.TYPE_DESCRIPTION, groupId, "", true);
        // The editor's root view holds the EditText at index 0 and the counter at index 1. For
        // example, the five characters typed make the counter read "5/250".
        ViewGroup form = (ViewGroup) ((ViewGroup) StandIn.started(ChatInfoTextEditActivity.class).get()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("爱拍照的人");
        assertEquals("5/250", ((TextView) form.getChildAt(1)).getText().toString());
    }

    /**
     * Returns the first EditText found depth first, or null if the tree has none; a view that is
     * not a ViewGroup ends its branch.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
