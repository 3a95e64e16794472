package com.belvinia.mifengapp.mifeng.utils;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;

/**
 * J3: the app-config fetch asks the server (GET config) and hands the listener a config.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigRefreshTest {

    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fetchConfigAsksServerAndDelivers() throws Exception {
        final AtomicReference<AppConfigModule> result = new AtomicReference<>();
        AppConfigManager.getInstance(MainApplication.getInstance()).fetchConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onFinish(AppConfigModule module) {
                result.set(module);
            }
        });
        assertNotNull(backend.awaitRequest("/app/config", 10000));
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(result.get());
    }
}
