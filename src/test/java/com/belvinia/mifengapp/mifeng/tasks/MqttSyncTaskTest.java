package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Intent;

import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.push.PushService;
import com.belvinia.mifengapp.mifeng.testing.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the push sync (POST android/push/sync) stores the broker config and relaunches PushService
 * with the config-update flag.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttSyncTaskTest {

    private LocalBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        backend.answer("/app/android/push/sync", "{\"status\":0,\"data\":{\"server\":\"tcp://127.0.0.1:1883\","
                + "\"clientId\":\"c1\",\"topics\":[\"t1\"],\"userName\":\"u\",\"password\":\"p\"}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void syncStoresConfigAndRelaunchesPush() throws Exception {
        new MqttSyncTask(MainApplication.getInstance()).execute();
        assertNotNull(backend.awaitRequest("/app/android/push/sync", 10000));
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(MainApplication.getInstance()).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(PushService.ACTION_MQTT_CONF_UPDATE, false));
        PushService.MqttConf conf = AppFacade.instance().getFileHelper().readPrivate("mqtt", PushService.MqttConf.class);
        assertEquals("c1", conf.getClientId());
        assertEquals("tcp://127.0.0.1:1883", conf.getServer());
    }
}
