package com.belvinia.mifengapp.mifeng.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.QRCodeReaderActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J22: the QR reader, shown a group's share code by the camera, opens that group's guest page once, which shows the group; a code naming no group leaves the reader open. */
@RunWith(RobolectricTestRunner.class)
public class QrReaderJobTest {

    /** One camera frame (NV21: the luminance plane, then neutral colour) showing the QR code of the text. */
    static byte[] frame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) nv21[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return nv21;
    }

    @Test
    public void groupCodeOpensTheGuestPage() throws Exception {
        StandIn.signInApp(RuntimeEnvironment.getApplication(), "13700022001");
        Store.User owner = StandIn.signUp("13700022002");
        String groupId = StandIn.call("POST", "chat/group", StandIn.form("name", "扫码进的群"), StandIn.cookie(owner))
                .path("data").path("chatId").asText();
        String link = StandIn.backend().store.config.path("groupChatSharePrefix").asText() + groupId;

        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        QRCodeReaderView camera = (QRCodeReaderView) reader.findViewById(R.id.qrdecoderview);
        // a code that ends with the group marker and names no group: the reader stays open
        camera.decodeFrame(frame(link.substring(0, link.indexOf("share/chat/group") + "share/chat/group".length()), 300), 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.isFinishing());

        camera.decodeFrame(frame(link, 300), 300, 300);
        GroupChatInfoGuestActivity guest = StandIn.started(GroupChatInfoGuestActivity.class).get();
        assertEquals(groupId, guest.getIntent().getStringExtra("chatId"));
        // the camera's next frame still shows the code: the guest page is not opened a second time
        camera.decodeFrame(frame(link, 300), 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && GroupChatInfoGuestActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // the group's public view, though the reader is not a member
        StandIn.idleUntil(() -> "扫码进的群".equals(((ChatInfoItemSummaryView) guest.findViewById(R.id.topic)).getSummaryText()), 10000);
    }
}
