/*
 * Boots the app under Robolectric with native graphics. It points the app at StandIn's backend,
 * finds the launcher activity through the package manager and starts it. It then follows up to
 * three more activity starts, idling the main looper between them, and ends when no new start is
 * recorded. The last activity reached is drawn to a PNG and must be AuthenticatorActivity.
 */
package com.belvinia.mifengapp.mifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.authenticator.AuthenticatorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend stand-in first, the app pointed at it, then the Application from the manifest,
 * the launcher activity by its MAIN/LAUNCHER intent, the main looper run forward; prints each activity
 * reached and writes a PNG of the last one's window (target/start.png). The README's start command runs
 * this class. Signed out, the welcome screen leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherLeadsToTheScreenItsCodePicks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.useStandIn(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // setPackage limits resolution to this app's own activities. A null result means its
        // manifest declares no MAIN/LAUNCHER entry.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        // Naming the resolved class makes the intent explicit, which start needs so it can load
        // the class from getComponent.
        launcher.setClassName(app, info.activityInfo.name);
        Activity activity = start(launcher);
        // The three-hop cap stops a chain of redirects from looping forever. The loop breaks as
        // soon as an idle period records no new start.
        for (int hops = 0; hops < 3; hops++) {
            // Idling two seconds runs messages posted with delays of up to two seconds, which is
            // how a screen that moves on after a timer gets to start the next one.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            activity = start(next);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        snapshot(activity, new File("target/start.png"));
        System.out.println("START reached: " + activity.getClass().getName());
        assertEquals(AuthenticatorActivity.class, activity.getClass());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component: the class is loaded from getComponent's
        // class name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and becoming visible, so its
        // views are laid out before the next idle.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("START activity: " + cls.getName());
        return activity;
    }

    private static void snapshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, so the bitmap falls back to 480 by
        // 800 instead of failing on a zero dimension.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This creates the target directory, relative to the working directory, when it does not
        // exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START picture: " + out.getAbsolutePath());
    }
}
