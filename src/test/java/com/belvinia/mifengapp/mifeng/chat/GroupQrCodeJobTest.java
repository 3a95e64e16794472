/*
 * Follows a member from the group chat's info button to the group's QR code screen. It checks the
 * name shown there and the address the image loader was asked to load. It then decodes the loaded
 * bitmap with ZXing and compares the text against the share prefix in the backend store's config
 * plus the group id. The test throws Exception because decoding throws when no QR code is found,
 * which fails the test.
 */
package com.belvinia.mifengapp.mifeng.chat;

import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.call;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.cookie;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.form;
import static com.belvinia.mifengapp.mifeng.testsupport.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoMemberActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoQrCodeActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.chat.ChatInfoItemSummaryView;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

/**
 * J46 (QR): a member's group info leads to the group's QR code screen, which shows the group's name and puts the
 * QR code of that group (the group QR address with the group's id) in its code view: a picture of the group's
 * share link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrCodeJobTest {

    @Test
    public void memberOpensGroupQrCode() throws Exception {
        Store.User me = StandIn.signUp("13800046201");
        Store.User owner = StandIn.signUp("13800046202");
        String groupId = ChatScreens.groupOf(owner, "夜跑团");
        call("POST", "chat/group/join", form("cid", groupId), cookie(me));
        call("POST", "chat/message", form("chatId", groupId, "content", "今晚跑吗"), cookie(owner));
        GroupChatActivity screen = ChatScreens.open(ChatScreens.chatTab(me), groupId, GroupChatActivity.class).get();

        shadowOf(screen).clickMenuItem(R.id.action_info);
        GroupChatInfoMemberActivity info = StandIn.started(GroupChatInfoMemberActivity.class).get();
        // The topic is polled because the member info screen fills its rows after loading. Opening
        // the QR screen before then could start it without the group's name.
        idleUntil(() -> "夜跑团".equals(((ChatInfoItemSummaryView) info.findViewById(R.id.topic)).getSummaryText()), 10000);
        info.findViewById(R.id.qr_code).performClick();

        GroupChatInfoQrCodeActivity qr = StandIn.started(GroupChatInfoQrCodeActivity.class).get();
        assertEquals("夜跑团", ((TextView) qr.findViewById(R.id.qr_name_tv)).getText().toString());
        ImageView code = (ImageView) qr.findViewById(R.id.qr_code_img);
        // ImageLoader records the URI it is loading for each view. Only the prefix, the group id
        // and the underscore are checked; anything after the underscore may vary.
        String shown = ImageLoader.getInstance().getLoadingUriForView(code);
        assertTrue(shown, shown.startsWith(AvatarUtils.getGroupQrUrl() + groupId + "_"));
        // the picture the QR host sent (the stand-in, reached as the API host is) reads as the group's share link
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable, 10000);
        // The bitmap's pixels are copied out as ARGB ints, one per pixel, row by row with a stride
        // of the width. RGBLuminanceSource takes this layout and turns it into luminance for the
        // binarizer.
        Bitmap picture = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        // The expected link is built from the groupChatSharePrefix config value the backend
        // serves, so the check holds whatever that prefix is.
        assertEquals(StandIn.backend().store.config.path("groupChatSharePrefix").asText() + groupId, link);
    }
}
