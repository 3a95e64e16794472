package com.belvinia.mifengapp.mifeng.tasks;

import android.os.Handler;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Work that runs call() on a worker thread and reports back on the handler's thread (the main
 * thread unless a handler is given): onPreExecute before the work, then onSuccess with its result or
 * onException/onInterrupted/onThrowable with its failure, and onFinally in every case.
 */
public abstract class BackgroundTask<T> implements Callable<T> {

    private static Executor defaultExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("background-task"));

    protected Handler handler;
    protected Executor executor;
    protected FutureTask<Void> future;

    protected BackgroundTask() {
        this(null);
    }

    protected BackgroundTask(Handler handler) {
        this.handler = handler;
        this.executor = defaultExecutor;
    }

    /**
     * Replaces the executor every task created later runs on (tests run them in place).
     */
    public static void setDefaultExecutor(Executor executor) {
        defaultExecutor = executor;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public FutureTask<Void> future() {
        future = new FutureTask<Void>(newTask());
        return future;
    }

    public void execute() {
        executor.execute(future());
    }

    /**
     * Cancels the running work; only after execute() or future().
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) {
            throw new UnsupportedOperationException("The task has not been started");
        }
        return future.cancel(mayInterruptIfRunning);
    }

    protected BaseTaskWorker<T> newTask() {
        return new BaseTaskWorker<T>(this);
    }

    protected void onPreExecute() {
    }

    protected void onSuccess(T result) {
    }

    protected void onInterrupted(Exception e) {
        onException(e);
    }

    protected void onException(Exception e) {
        onThrowable(e);
    }

    protected void onThrowable(Throwable t) {
        android.util.Log.e("BackgroundTask", "Task failed", t);
    }

    protected void onFinally() {
    }
}
