/*
 * Moves one task through its hooks in a fixed order: onPreExecute, then the work, then onSuccess,
 * and onFinally at the end. Any exception out of onPreExecute, the work or onSuccess goes to the
 * exception hooks, so a failing onSuccess is reported through onException. An exception thrown by
 * a failure hook or by onFinally is logged, not rethrown.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.os.Handler;
import android.os.Looper;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one BackgroundTask on the calling (worker) thread: doWork there, every hook of the task on its
 * handler's thread, each one waited for before the next step.
 */
public class BaseTaskWorker<T> implements Callable<Void> {

    /**
     * The handler is fixed when the worker is built; getHandler falls back to a main-looper
     * handler if the task was given none.
     */
    protected final BackgroundTask<T> task;
    protected final Handler handler;

    public BaseTaskWorker(BackgroundTask<T> task) {
        this.task = task;
        this.handler = task.getHandler();
    }

    @Override
    public Void call() throws Exception {
        try {
            post(new Callable<Object>() {
                @Override
                public Object call() {
                    task.onPreExecute();
                    return null;
                }
            });
            // Reached only if onPreExecute returned normally; if it threw, the work never runs and
            // the failure goes straight to handleException.
            handleResult(doWork());
        } catch (final Exception e) {
            try {
                handleException(e);
            } catch (Exception f) {
                android.util.Log.e("BaseTaskWorker", "Exception hook failed", f);
            }
        } catch (final Throwable t) {
            try {
                handleThrowable(t);
            } catch (Exception f) {
                android.util.Log.e("BaseTaskWorker", "Throwable hook failed", f);
            }
        } finally {
            try {
                // Runs after success and after failure alike, so onFinally is reached even when a
                // failure hook threw.
                handleFinally();
            } catch (Exception f) {
                android.util.Log.e("BaseTaskWorker", "Finally hook failed", f);
            }
        }
        return null;
    }

    /**
     * Override point for the work itself; by default it is the task's own call().
     */
    protected T doWork() throws Exception {
        return task.call();
    }

    protected void handleResult(final T result) {
        post(new Callable<Object>() {
            @Override
            public Object call() {
                task.onSuccess(result);
                return null;
            }
        });
    }

    protected void handleException(final Exception e) {
        post(new Callable<Object>() {
            @Override
            public Object call() {
                // Both kinds of interruption go to onInterrupted, which by default passes on to
                // onException and then onThrowable.
                if (e instanceof InterruptedException || e instanceof InterruptedIOException) {
                    task.onInterrupted(e);
                } else {
                    task.onException(e);
                }
                return null;
            }
        });
    }

    protected void handleThrowable(final Throwable t) {
        post(new Callable<Object>() {
            @Override
            public Object call() {
                task.onThrowable(t);
                return null;
            }
        });
    }

    protected void handleFinally() {
        post(new Callable<Object>() {
            @Override
            public Object call() {
                task.onFinally();
                return null;
            }
        });
    }

    /**
     * Runs c on the handler's thread and waits for it; what c throws is thrown here (a checked
     * exception wrapped in a RuntimeException). Runs c in place when already on that thread.
     */
    protected void post(final Callable<?> c) {
        // Posting to our own looper and then waiting would block forever, because the posted
        // runnable could only run after this method returns; so the callable runs directly.
        if (Looper.myLooper() == handler.getLooper()) {
            try {
                c.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the runnable hand its exception back to this thread.
        final Exception[] failure = new Exception[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    c.call();
                } catch (Exception e) {
                    failure[0] = e;
                } finally {
                    // Counting down in finally releases the waiting thread even when c throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns without waiting; c may still
            // run later, and any failure it has is then not reported.
            Thread.currentThread().interrupt();
            return;
        }
        // Rethrows on the worker thread so that call() sees hook failures as if they had happened
        // in place.
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }
}
