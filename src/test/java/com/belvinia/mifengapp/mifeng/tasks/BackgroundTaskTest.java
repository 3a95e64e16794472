/*
 * Checks BackgroundTask's hooks: each test records events in a shared list, calls execute, then
 * pumps the main looper until "finally" appears and compares the whole list. The success case also
 * records, for call and onSuccess, whether each ran on the main thread.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * BackgroundTask runs call() off the main thread and its hooks on it, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Times out silently after 30 s; the assertEquals that follows then reports whatever events
     * did arrive.
     */
    private static void runUntil(List<String> events, String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;   // as StandIn.idleUntil: a busy machine is slow
        while (!events.contains(last) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void successRunsHooksOnMainThreadInOrder() throws Exception {
        // Synchronized because call() adds to the list from a worker thread while the test thread
        // reads it.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        new BackgroundTask<String>() {
            @Override
            public String call() {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "call-main" : "call-worker");
                return "r";
            }

            @Override
            protected void onPreExecute() {
                events.add("pre");
            }

            @Override
            protected void onSuccess(String result) {
                events.add((Looper.myLooper() == Looper.getMainLooper() ? "success-main:" : "success-worker:") + result);
            }

            @Override
            protected void onFinally() {
                events.add("finally");
            }
        }.execute();
        runUntil(events, "finally");
        assertEquals(java.util.Arrays.asList("pre", "call-worker", "success-main:r", "finally"), events);
    }

    @Test
    public void failureGoesToOnException() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        new BackgroundTask<String>() {
            @Override
            public String call() throws IOException {
                throw new IOException("x");
            }

            @Override
            protected void onException(Exception e) {
                events.add("exception:" + e.getMessage());
            }

            @Override
            protected void onFinally() {
                events.add("finally");
            }
        }.execute();
        runUntil(events, "finally");
        // onPreExecute and onSuccess are not overridden here, so only the exception, with its
        // message "x", and finally are expected.
        assertEquals(java.util.Arrays.asList("exception:x", "finally"), events);
    }
}
