package com.belvinia.mifengapp.mifeng.app;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainApplication.onCreate runs whole under Robolectric: its last steps (main handler, push-message
 * receiver, font) have happened, and the work it posts runs without failing.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void onCreateRunsWhole() {
        MainApplication app = MainApplication.getInstance();
        assertNotNull(app);
        assertNotNull(app.getMainHandler());
        assertNotNull(MainApplication.typeface);
        assertTrue(shadowOf(app).getRegisteredReceivers().size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
