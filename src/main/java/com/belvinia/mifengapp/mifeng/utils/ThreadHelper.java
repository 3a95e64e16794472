/*
 * Static helpers for running work off and on the Android main thread. Background tasks share one
 * lazily created single-thread executor, so they run one at a time in submission order.
 * Main-thread work goes through one lazily created Handler on the main looper.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {

    private static ExecutorService executor;
    private static Handler mainHandler;

    public static void runInBackground(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        // A zero delay still queues the task rather than running it inline, even when called on
        // the main thread.
        postOnMainDelayed(task, 0L);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delay) {
        postOnMainDelayed(task, delay);
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void postOnMainDelayed(Runnable task, long delay) {
        // Creates mainHandler on first use, since the next line reads the field directly.
        getMainHandler();
        mainHandler.postDelayed(task, delay);
    }
}
