/*
 * Tests publishing secrets with pictures from two sources. Gallery stands in for the media store
 * and returns each path in its static list as a row; albumOfTwo fills it with two freshly written
 * PNGs and registers it. The first test picks both pictures in the album picker, across a recreate
 * mid-pick, and publishes them. It checks the stored secret's two image ids, then publishes a
 * second secret with a picture found by 搜索图片. The second test checks that reopening the album and
 * leaving by back keeps both pictures, so a searched one makes three.
 */
package com.belvinia.mifengapp.mifeng.secret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.SearchImageActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;
import com.belvinia.mifengapp.mifeng.ui.widgets.MimiSearchView;
import com.belvinia.mifengapp.mifeng.ui.widgets.image_selector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Store;

/**
 * J34: publish with two pictures picked in the album picker, shown in the picture box between the text field and the
 * circle; each goes up by upload/image, the secret names them by id. Then a picture found by 搜索图片 (image/search) in
 * the picture pan is published with a second secret.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishImagesJobTest {

    /** The device's media store: the pictures in the gallery, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared with CommentImageJobTest; query reads it on every call, so it must be
         * filled before the picker queries.
         */
        static final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Uri, projection, selection and sort order are ignored: every query gets one DATA column
         * with a row per path, in list order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) rows.addRow(new Object[]{path});
            return rows;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Two pictures in the device's album, which the app may read. */
    private static void albumOfTwo() throws Exception {
        // Clearing first stops earlier calls from adding rows, so grid cells 1 and 2 are these two
        // files.
        Gallery.paths.clear();
        for (String name : new String[]{"sea.png", "hill.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Each picture is a 64 by 48 RGB image with its default black pixels, written as PNG.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            Gallery.paths.add(file.getPath());
        }
        // Registered under "media", the MediaStore authority, so the picker's queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void picturesAreUploadedAndSentById() throws Exception {
        albumOfTwo();
        NavigationActivity nav = Screens.home("13900034101");
        PublishSecretActivity publish = Screens.publish(nav, "朋友圈");

        publish.findViewById(R.id.operation_bar_image).performClick();
        // The controller is kept, not just the activity, so the picker can be recreated below.
        ActivityController<ImageSelectorActivity> albumScreen = StandIn.started(ImageSelectorActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) albumScreen.get().findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) page.getChildAt(0)).performItemClick(null, 1, 1);   // cell 0 is the camera
        ImageSelectorActivity album = albumScreen.recreate().get();   // turned mid-pick: the first picture stays picked
        // recreate builds new views, so the page and grid are looked up again before the second
        // pick.
        page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) page.getChildAt(0)).performItemClick(null, 2, 2);
        page.getChildAt(1).performClick();   // done
        // Hands the picker's result back to the publish screen.
        Screens.answer(publish, album);
        ImageBoxView box = (ImageBoxView) publish.findViewById(R.id.imageBowView);
        // Both pictures must be in the box; the first must have survived the recreate.
        Screens.await(() -> box.getImgs().size() == 2);
        // on screen under the action bar: the text field, the picture box and, lowest of the three, the circle row
        assertTrue(publish.findViewById(R.id.circleLayout).getGlobalVisibleRect(new Rect()));

        StandIn.type(publish, R.id.secret_content, "海边和山上");
        shadowOf(publish).clickMenuItem(R.id.action_publish_secret);
        // The screen finishing shows that publishing went through.
        Screens.await(() -> publish.isFinishing());
        Store store = StandIn.backend().store;
        // Newest first, so index 0 is the secret just published.
        Store.Secret posted = store.secretsNewestFirst().get(0);
        assertEquals("海边和山上", posted.content);
        assertEquals(2, posted.imageIds.size());
        // Each id must resolve to non-empty uploaded bytes.
        for (String id : posted.imageIds) assertTrue(store.images.get(id).length > 0);
        // The new secret must also reach the list in tab 1 of the home feed.
        Screens.await(() -> Screens.shown(Screens.homeList(nav.getFeedFragment(), 1)).contains("海边和山上"));

        // again: the bar's buttons show; 搜图 opens the picture pan, its 搜索图片 the search, and a picture found is posted
        PublishSecretActivity again = Screens.publish(nav, "朋友圈");
        // Each of the three bar buttons must be shown and laid out with a non-zero width and
        // height.
        for (int id : new int[]{R.id.operation_bar_icon, R.id.operation_bar_camera, R.id.operation_bar_emoticon}) {
            View button = again.findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }
        again.findViewById(R.id.operation_bar_icon).performClick();
        Screens.withText(again.findViewById(R.id.bottom_pan_container), "搜索图片").performClick();
        SearchImageActivity search = Screens.next(SearchImageActivity.class);
        ((MimiSearchView) search.findViewById(R.id.search_view)).setQuery("海边");
        AbsListView found = (AbsListView) search.findViewById(R.id.grid_view);
        Screens.await(() -> found.getAdapter().getCount() > 1);   // the grid's load-more footer counts too
        // The first result's view is built from the adapter and clicked at position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Screens.await(search::isFinishing);
        // Picking a result closes the search screen, and its result is handed to the publish
        // screen.
        Screens.answer(again, search);
        Screens.await(() -> ((ImageBoxView) again.findViewById(R.id.imageBowView)).getImgs().size() == 1);
        StandIn.type(again, R.id.secret_content, "搜到的海边");
        shadowOf(again).clickMenuItem(R.id.action_publish_secret);
        Screens.await(again::isFinishing);
        Store.Secret searched = store.secretsNewestFirst().get(0);
        assertEquals("搜到的海边", searched.content);
        // The found picture's bytes must equal the first stored picture of the first secret.
        assertArrayEquals(store.images.get(posted.imageIds.get(0)), store.images.get(searched.imageIds.get(0)));
    }

    /** The album picker opened again and left by back takes no picture away: one found by 搜索图片 joins the two. */
    @Test
    public void albumLeftByBackKeepsThePictures() throws Exception {
        albumOfTwo();
        PublishSecretActivity publish = Screens.publish(Screens.home("13900034102"), "朋友圈");
        // Takes the first image id the store holds, so the store needs at least one image; another
        // user's 旧照 post carries it for the later search.
        String picture = StandIn.backend().store.images.keySet().iterator().next();
        Screens.post(StandIn.signUp("13900034103"), "content", "旧照", "type", "ALL", "imagesId", picture);
        ImageBoxView box = (ImageBoxView) publish.findViewById(R.id.imageBowView);
        publish.findViewById(R.id.operation_bar_image).performClick();
        ImageSelectorActivity album = Screens.next(ImageSelectorActivity.class);
        // After the camera cell, cells 1 and 2 are the two album pictures.
        ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) page.getChildAt(0)).performItemClick(null, 1, 1);
        ((GridView) page.getChildAt(0)).performItemClick(null, 2, 2);
        page.getChildAt(1).performClick();
        Screens.answer(publish, album);
        Screens.await(() -> box.getImgs().size() == 2);

        publish.findViewById(R.id.operation_bar_image).performClick();
        ImageSelectorActivity left = Screens.next(ImageSelectorActivity.class);
        // Leaving by back must not clear what the box already holds.
        left.onBackPressed();
        // The back result is still handed over, so the publish screen also handles a pick that
        // ends this way.
        Screens.answer(publish, left);
        publish.findViewById(R.id.operation_bar_icon).performClick();
        Screens.withText(publish.findViewById(R.id.bottom_pan_container), "搜索图片").performClick();
        SearchImageActivity search = Screens.next(SearchImageActivity.class);
        ((MimiSearchView) search.findViewById(R.id.search_view)).setQuery("旧照");
        AbsListView found = (AbsListView) search.findViewById(R.id.grid_view);
        // More than one entry means at least one result besides the load-more footer.
        Screens.await(() -> found.getAdapter().getCount() > 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Screens.await(search::isFinishing);
        Screens.answer(publish, search);
        // Three pictures: the two kept from the album plus the one found.
        Screens.await(() -> box.getImgs().size() == 3);
    }
}
