/*
 * Drives a group report end to end. Two users sign up against the StandIn backend, and the owner
 * makes a group that the other user joins through direct calls. The test then walks the app
 * through real clicks: group chat, member info, report reason, report form, album pick and send.
 * The album pick is simulated by answering the picker's for-result intent with one file path.
 * Results are checked only in the backend's stored reports, which reportOf finds by path and group
 * id. Every wait goes through idleUntil with a timeout, because the app's requests finish
 * asynchronously.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.ReportActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/**
 * J46 (report): a member's group info "report" asks for a reason and opens the report form; with a description and
 * a picture from the album it sends the picture (upload/image) and the report (chat/group/report) to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupReportJobTest {

    @Test
    public void memberReportsGroupWithPicture() throws Exception {
        // The owner creates the group, so me stays a plain member and the info menu opens
        // GroupChatInfoMemberActivity rather than the owner's screen.
        Store.User me = StandIn.signUp("13800046301");
        Store.User owner = StandIn.signUp("13800046302");
        String groupId = ChatScreens.groupOf(owner, "理财交流");
        call("POST", "chat/group/join", form("cid", groupId), cookie(me));
        call("POST", "chat/message", form("chatId", groupId, "content", "稳赚不赔"), cookie(owner));
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();
        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoMemberActivity info = StandIn.started(GroupChatInfoMemberActivity.class).get();
        // Report is tapped only after the info screen has loaded the group, which shows when the
        // topic row holds the group's name.
        idleUntil(() -> "理财交流".equals(((ChatInfoItemSummaryView) info.findViewById(R.id.topic)).getSummaryText()), 10000);

        info.findViewById(R.id.report).performClick();
        // The reason picked here is the one the later assertion expects to arrive as the type
        // CHAT_GROUP_FRAUD.
        ChatScreens.pick("该群存在欺诈骗钱行为");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReportActivity report = StandIn.started(ReportActivity.class).get();
        ((EditText) report.findViewById(R.id.edit_box)).setText("群主拉人投资");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(   // granted on an earlier ask
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are already granted, so this click starts the picker directly, and
        // getNextStartedActivityForResult finds its intent on the next line.
        report.findViewById(R.id.chat_btn_album).performClick();
        Intent picker = shadowOf(report).getNextStartedActivityForResult().intent;
        File picture = StandIn.picture("proof.png", 320, 240);
        // The picker's answer is a list under "select_result" holding one path, the format the
        // report screen reads.
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        idleUntil(() -> shadowOf(report).getOptionsMenu().findItem(R.id.action_send_feedback).isEnabled(), 10000);

        shadowOf(report).clickMenuItem(R.id.action_send_feedback);
        // A one-element array lets the lambda store the report it finds, since a lambda can only
        // capture effectively final locals.
        final JsonNode[] sent = new JsonNode[1];
        idleUntil(() -> (sent[0] = reportOf(groupId)) != null, 15000);
        // Each form parameter is stored as an array of values, so path(0) takes its first value.
        assertEquals("CHAT_GROUP_FRAUD", sent[0].path("params").path("type").path(0).asText());
        assertEquals("群主拉人投资", sent[0].path("params").path("description").path(0).asText());
        // The image id sent with the report must be a key in store.images, which shows the upload
        // finished before the report was sent.
        assertNotNull(StandIn.backend().store.images.get(sent[0].path("params").path("imagesId[]").path(0).asText()));
        assertEquals(me.id, sent[0].path("userId").asText());
    }

    /**
     * Returns the first stored report for chat/group/report whose cid is this group, or null; null
     * keeps idleUntil polling.
     */
    private static JsonNode reportOf(String groupId) {
        // The store lock keeps the scan from overlapping the backend adding reports while the
        // app's requests are handled.
        synchronized (StandIn.backend().store) {
            for (JsonNode r : StandIn.backend().store.reports) {
                if ("chat/group/report".equals(r.path("path").asText()) && groupId.equals(r.path("params").path("cid").path(0).asText())) return r;
            }
            return null;
        }
    }
}
