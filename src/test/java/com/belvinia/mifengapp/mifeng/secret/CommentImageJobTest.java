package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.secret.SecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.image_selector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.Store;

/** J32: comment with a picture from the album: it goes up by upload/image, then comment/create names it; the comment shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentImageJobTest {

    @Test
    public void pictureIsUploadedAndTheCommentShowsIt() throws Exception {
        // The file sits in the app's cache dir, so one path is both the gallery row and the source
        // of the bytes compared at the end.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        PublishImagesJobTest.Gallery.paths.add(picture.getPath());
        // "media" is the MediaStore authority, so the picker's image queries land on Gallery,
        // which answers with a row per entry of Gallery.paths.
        Robolectric.setupContentProvider(PublishImagesJobTest.Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.User author = StandIn.signUp("13980320008");
        Screens.post(author, "content", "等带图评论的秘密", "type", "ALL");
        // The viewer is a different user from the author.
        SecretActivity secret = Screens.openFromFeed(Screens.home("13980320001"), "等带图评论的秘密");

        Screens.await(() -> secret.findViewById(R.id.edit_box).isEnabled());   // input opens once the secret has loaded
        secret.findViewById(R.id.add_picture).performClick();
        Screens.withText(secret.getWindow().getDecorView(), "相册").performClick();
        ImageSelectorActivity album = Screens.next(ImageSelectorActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) page.getChildAt(0);
        grid.performItemClick(null, 1, 1);   // cell 0 is the camera
        // Hands the picker's result to the secret screen.
        Screens.answer(secret, album);
        StandIn.type(secret, R.id.edit_box, "带图的评论");
        secret.findViewById(R.id.send).performClick();

        Store store = StandIn.backend().store;
        // A one-slot array lets the await lambda pass the matched comment out; trim() tolerates
        // surrounding whitespace.
        Store.Comment[] sent = new Store.Comment[1];
        Screens.await(() -> {
            for (Store.Comment c : store.comments.values()) if ("带图的评论".equals(c.content.trim())) sent[0] = c;
            return sent[0] != null;
        });
        assertEquals(1, sent[0].imageIds.size());
        // Equal bytes mean the uploaded image is the PNG file as written.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), store.images.get(sent[0].imageIds.get(0)));
        ListView comments = (ListView) secret.findViewById(R.id.list_view);
        // The row is found by its text, and its ll_img_comment container must become visible.
        Screens.await(() -> Screens.row(comments, "带图的评论").findViewById(R.id.ll_img_comment).getVisibility() == View.VISIBLE);
    }
}
