package com.belvinia.mifengapp.mifeng.utils.analy;

import com.belvinia.mifengapp.mifeng.testing.LocalBackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * J4: queued analytics events are posted as one JSON batch to statistic/event/collect.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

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
    public void sixthEventFlushesTheBatch() throws Exception {
        for (int i = 0; i < 6; i++) {
            final int n = i;
            AnalysisManager.getInstance().addEvent(new AnalysisEvent() {
                @Override
                public JSONObject toJson() {
                    try {
                        return new JSONObject().put("n", n);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        String body = backend.awaitRequest("/statistic/event/collect", 10000);
        assertNotNull(body);
        JSONArray batch = new JSONArray(body);
        assertEquals(6, batch.length());
        assertEquals(5, batch.getJSONObject(5).getInt("n"));
    }
}
