package com.belvinia.mifengapp.mifeng.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.WelcomeActivity;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: at the app's start the home screen refreshes the app config (config), checks for an update
 * (android/update/check: a newer version's note shown, its address opened in a browser), uploads the device
 * (device) and reports the app's foreground state (status).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void homeRefreshesConfigChecksUpdateUploadsDeviceAndReportsStatus() {
        MainApplication app = MainApplication.getInstance();
        final Store.User me = StandIn.signInApp(app, "13800003001");
        final List<Object> configs = new ArrayList<>();
        AppConfigManager.getInstance(app).addObserver((o, arg) -> configs.add(arg));
        AppFacade.instance().getCommonStorage().setCompleteUserGuide(true);   // a user past the first-run guides
        synchronized (StandIn.backend().store) {
            me.inBackground = true;                                          // as the stand-in last heard
        }
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(WelcomeActivity.class).setup();              // the app started again
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ActivityController<NavigationActivity> screen = StandIn.started(NavigationActivity.class);
        StandIn.idleUntil(() -> !configs.isEmpty() && configs.get(0) instanceof AppConfigModule
                && AppFacade.instance().getGlobalStorage().getLastCheckUpdateTime() > 0
                && AppFacade.instance().getPreferencesHelper().getPrivate(long.class, "last_upload_device_id_time", 0L) > 0,
                15000);

        // the update offered shows its release note, and 立即更新 hands its download address to a browser
        JsonNode seed = StandIn.backend().store.seed;
        Button update = StandIn.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(seed.path("releaseNote").asText(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ResolveInfo browser = new ResolveInfo();   // the device's browser
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(seed.path("downloadUrl").asText())), browser);
        update.performClick();
        StandIn.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) && seed.path("downloadUrl").asText()
                    .equals(((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        }, 10000);

        // away and back: the app reports it is in front; the second time "in background" is still on its way on return
        for (int i = 0; i < 2; i++) {
            screen.pause().stop().restart().resume();
            final int[] settled = new int[1];
            StandIn.idleUntil(() -> {
                synchronized (StandIn.backend().store) {
                    settled[0] = me.inBackground ? 0 : settled[0] + 1;
                    return settled[0] > 25;   // and its answer has reached the app
                }
            }, 10000);
        }
        screen.pause().stop();                     // away again: it reports it is in the background
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return me.inBackground;
            }
        }, 10000);
    }
}
