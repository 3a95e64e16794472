/*
 * Feeds the app a gallery-style image share and follows it to the publishing screen. Gallery
 * stands in for the media store: whatever URI is queried, it returns one row whose DATA column is
 * a file path the test sets. The test signs in, registers Gallery under the "media" authority and
 * sends an ACTION_SEND intent carrying a content URI. It then checks that the app resolves that
 * URI to the file path, hands the path to the home screen, and that the publishing screen's
 * picture box ends up holding one image.
 */
package com.belvinia.mifengapp.mifeng.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.publish.PublishSecretActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.share.SystemShareJumpActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ImageBoxView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J23: an image shared to the app from the gallery (ACTION_SEND) opens home and then publishing, whose picture box holds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareInJobTest {

    /** The device's media store, as the gallery app's share hands its picture over: one row with the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance; query
         * reads it on every call.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * The URI, projection and selection are all ignored, so any URI under this authority
         * yields the same single row holding path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            rows.addRow(new Object[]{path});
            return rows;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void sharedImageOpensPublishing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File holiday = StandIn.picture("holiday.png", 64, 48);
        Gallery.path = holiday.getPath();
        StandIn.signInApp(app, "13700023001");
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);
        shadowOf(app).clearNextStartedActivities();   // not the home screen the sign-in itself opened
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
        // setPackage limits resolution to this app, so the assertion checks that its manifest
        // routes an image/jpeg ACTION_SEND to SystemShareJumpActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);   // the chooser's pick: this app
        assertEquals(SystemShareJumpActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(SystemShareJumpActivity.class, share.setClassName(app, target.activityInfo.name)).setup();

        NavigationActivity home = StandIn.started(NavigationActivity.class).get();
        // The extra holds the file path from Gallery's row rather than the content URI, which
        // shows that the app resolved the URI through the provider.
        assertEquals(holiday.getPath(), home.getIntent().getStringExtra("imagePath"));
        ImageBoxView box = (ImageBoxView) StandIn.started(PublishSecretActivity.class).get().findViewById(R.id.imageBowView);
        StandIn.idleUntil(() -> box.getImgs().size() == 1, 10000);
    }
}
