/*
 * Exercises the image viewer under Robolectric with pictures held in the backend store. One test
 * points another user's avatar at a generated 37×23 PNG, opens that user's page, taps the avatar
 * and waits until the viewer's pager shows a bitmap 37 wide. The other two tests open
 * ImagesActivity directly on an image URL and press save. They expect the success toast when the
 * image exists, and the failure toast with the progress dialog dismissed when it does not. The
 * static shows helper is the check that a picture actually loaded.
 */
package com.belvinia.mifengapp.mifeng.image;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.UserCenterActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertFalse;

/** J20: another user's avatar, tapped on their page, opens in the image viewer, loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerJobTest {

    /** Whether an image view under the root shows a loaded picture of this width. */
    public static boolean shows(View root, int width) {
        // A match needs a BitmapDrawable whose bitmap has the given width; drawables of other
        // types or bitmaps of other widths do not count, so width 37 picks out the stored picture.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) root).getDrawable()).getBitmap().getWidth() == width) return true;
        // The loop condition tests for ViewGroup on each pass, so a leaf view that did not match
        // ends the search with false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), width)) return true;
        }
        return false;
    }

    @Test
    public void avatarOpensInTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700020001");
        Store.User other = StandIn.signUp("13700020002");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width and height differ, 37 and 23, so the width alone identifies this picture in the
        // viewer.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", png);
        synchronized (StandIn.backend().store) {
            StandIn.backend().store.images.put("avatar20", png.toByteArray());   // the picture other's app uploaded
        }
        // other's profile now names the stored image id avatar20, so the avatar on their page is
        // fetched from that entry.
        StandIn.call("POST", "user/profile", StandIn.form("avatarId", "avatar20"), StandIn.cookie(other));

        Intent page = new Intent(app, UserCenterActivity.class).putExtra("uid", other.id).putExtra("cardinfo_type", 1);
        UserCenterActivity theirs = Robolectric.buildActivity(UserCenterActivity.class, page).setup().get();
        TextView name = (TextView) theirs.findViewById(R.id.tv_name);
        // Waiting for other's name to appear shows that the profile has loaded before the avatar
        // is tapped.
        StandIn.idleUntil(() -> name.getText().toString().contains(other.name), 10000);
        theirs.findViewById(R.id.img_avatar).performClick();
        ImagesActivity viewer = StandIn.started(ImagesActivity.class).get();
        // The pager's pages are searched for a bitmap 37 pixels wide, the width of the PNG stored
        // above.
        StandIn.idleUntil(() -> shows(viewer.findViewById(R.id.view_pager), 37), 15000);
    }

    /** Tapping save on the picture on screen runs the save through and tells the user it is in the album. */
    @Test
    public void savingAPictureTellsItIsInTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700020004");
        synchronized (StandIn.backend().store) {
            StandIn.backend().store.images.put("save20", StandIn.png(37, 23));
        }
        // The thumbnail and the full image both use this address, whose last path part is the
        // stored id save20, so the viewer has a real picture to save.
        String url = "http://dwww.service.example:80/app/image/save20";
        Intent intent = new Intent(app, ImagesActivity.class).putExtra("thumbnailUrl", url).putExtra("imageUrl", url);
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        viewer.findViewById(R.id.image_save).performClick();
        // The save is asynchronous, so the test polls for the toast with the app's text for a
        // picture saved to the album.
        StandIn.idleUntil(() -> ShadowToast.showedToast("已保存到相册"), 10000);
    }

    /** Saving a picture the server no longer has: the spinner goes and the viewer says the save failed. */
    @Test
    public void savingAPictureThatIsGoneSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signInApp(app, "13700020003");
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as a device: an answer that is no picture decodes to null
        // No image is stored under gone20 in this test, so the request for it returns no picture.
        String url = "http://dwww.service.example:80/app/image/gone20";
        Intent intent = new Intent(app, ImagesActivity.class).putExtra("thumbnailUrl", url).putExtra("imageUrl", url);
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        viewer.findViewById(R.id.image_save).performClick();
        // This toast text is the one the app shows when saving the picture fails.
        StandIn.idleUntil(() -> ShadowToast.showedToast("保存图片失败，请重新再试"), 10000);
        // The latest dialog, the spinner shown during the save, must no longer be showing once the
        // failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
