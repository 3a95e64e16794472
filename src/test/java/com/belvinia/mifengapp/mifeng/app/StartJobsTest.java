package com.belvinia.mifengapp.mifeng.app;


import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.testsupport.StandIn;
import com.belvinia.mifengapp.mifeng.ui.activities.NavigationActivity;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertFalse;

/**
 * J3: the home screen a sign-in leads to refreshes the app config (config), checks for an update
 * (android/update/check), uploads the device (device) and reports the app's foreground state (status).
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
        ActivityController<NavigationActivity> screen = StandIn.started(NavigationActivity.class);
        StandIn.idleUntil(() -> !configs.isEmpty() && configs.get(0) instanceof AppConfigModule
                && AppFacade.instance().getGlobalStorage().getLastCheckUpdateTime() > 0
                && AppFacade.instance().getPreferencesHelper().getPrivate(long.class, "last_upload_device_id_time", 0L) > 0,
                15000);
        synchronized (StandIn.backend().store) {
            assertFalse(me.inBackground);
        }

        screen.pause().stop();
        StandIn.idleUntil(() -> {
            synchronized (StandIn.backend().store) {
                return me.inBackground;
            }
        }, 10000);
    }
}
