/*
 * Base for background tasks that adds error logging and cancellation on top of BackgroundTask. A
 * TaskWorker runs call on the worker thread and hands onSuccess and onFinally to post, together
 * with the FutureTask that wraps it. Exceptions are sorted: interruptions are only logged as
 * warnings, and a full-storage IOException shows a toast. Any other exception is logged, appended
 * to a daily file by one shared low-priority thread, and handed to onOwnException.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.LogUtil;
import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoggingAsyncTask<T> extends BackgroundTask<T> {

    /**
     * Start of the temp error log name; logToFile adds the first ten characters of the timestamp,
     * the date part, so one file collects a day's errors.
     */
    public static final String ERROR_LOG_FILE_PREFIX = "log/error.log.";

    /**
     * A single thread shared by all instances runs the writes one at a time, so appends from
     * different tasks to the same day's file do not interleave.
     */
    private static final ExecutorService FILE_LOGGER_EXECUTOR = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("file-logger") {

                @Override
                public Thread newThread(Runnable runnable) {
                    final Thread thread = super.newThread(runnable);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }

            }
    );

    protected Context context;
    protected final Logger logger;

    protected LoggingAsyncTask(final Context context) {
        this(context, null);
    }

    protected LoggingAsyncTask(final Context context, final Handler handler) {
        super(handler);
        this.context = context;
        logger = LoggerFactory.getLogger(getClass());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Hook that receives the task's future; the default ignores it and calls call().
     */
    protected T call(final Future<Void> future) throws IOException, JSONException {
        return call();
    }

    @Override
    public T call() throws IOException, JSONException {
        return null;
    }

    protected void onSuccess(final T result, final Future<Void> future) throws JsonParseException {
        onSuccess(result);
    }

    @Override
    protected void onException(final Exception e) {
        // An interrupted channel throws ClosedByInterruptException, which happens when
        // cancel(true) interrupts the worker, so it is treated as cancellation rather than as an
        // error.
        if (e instanceof ClosedByInterruptException) {
            onInterrupted(e);
        } else if (!checkStorageFull(e)) {
            LogUtil.debug("错误:" + e);
            logger.error(e.toString(), e);
            logToFile(e);
            onOwnException(e);
        }
    }

    @Override
    protected void onInterrupted(final Exception e) {
        logger.warn("Ignore " + e.getClass() + ": " + e.getMessage());
    }

    protected void onOwnException(final Exception e) {
        LogUtil.debug("错误:" + e);
    }

    /**
     * Final, so every throwable reaching here is logged and written to the file; subclasses react
     * through onOwnThrowable.
     */
    @Override
    protected final void onThrowable(final Throwable e) {
        logger.error(e.toString(), e);
        logToFile(e);
        onOwnThrowable(e);
    }

    protected void onOwnThrowable(final Throwable e) { }

    protected void onFinally(final Future<Void> future) {
        onFinally();
    }

    @Override
    public FutureTask<Void> future() {
        final TaskWorker<T> worker = newTask();
        // The worker is given the same future it is wrapped in, so it can pass that future to
        // call, onSuccess and onFinally.
        future = new FutureTask<Void>(worker);
        worker.future = future;
        return future;
    }

    @Override
    protected TaskWorker<T> newTask() {
        return new TaskWorker<T>(this);
    }

    /**
     * Returns false without acting when there is no future yet or it has finished; an
     * UnsupportedOperationException from cancel(true) is swallowed and also gives false.
     */
    public boolean cancel() {
        if (!isIdle()) {
            try {
                return cancel(true);
            } catch (UnsupportedOperationException e) {

            }
        }
        return false;
    }

    public boolean isIdle() {
        return future == null || future.isDone();
    }

    /**
     * Write error logs to file.
     *
     * @param e The Throwable.
     */
    protected void logToFile(final Throwable e) {
        FILE_LOGGER_EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                // The first ten characters of the timestamp, its yyyy-MM-dd part, name the daily
                // file, and the full value starts the entry.
                final String time = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss.SSS", AppUtils.now());

                try {
                    // The final true argument appends to the file in UTF-8 instead of overwriting
                    // it; a failed write is only logged.
                    org.apache.commons.io.FileUtils.writeStringToFile(
                            FileHelper.getTempFile(context, ERROR_LOG_FILE_PREFIX + time.substring(0, 10)),
                            getStackTraceString(e, time), "UTF-8", true
                    );
                } catch (IOException ex) {
                    logger.error("Fail to write error log to file: " + ex.getMessage());
                }
            }

        });
    }

    private String getStackTraceString(final Throwable e, final String time) {
        if (e != null) {

            // Ignore error logs that caused by UnknownHostException.
            Throwable t = e;
            // Walks the whole cause chain, so an UnknownHostException wrapped at any depth
            // produces an empty entry.
            while (t != null) {
                if (t instanceof UnknownHostException) {
                    return "";
                }
                t = t.getCause();
            }

            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            // Each entry is the timestamp, four spaces, then the full stack trace.
            printWriter.append(time);
            printWriter.append("    ");
            e.printStackTrace(printWriter);
            return writer.toString();
        }

        return "";
    }

    /**
     * If storage is full, toast it.
     *
     * @param e The Exception.
     * @return true if the storage is full.
     */
    protected final boolean checkStorageFull(final Exception e) {
        final String message = e.getMessage();
        // Matches on the message text, so only IOExceptions whose message contains "No space left
        // on device" count; a null message never matches.
        if (e instanceof IOException && message != null && message.contains("No space left on device")) {
            ToastHelper.showToast(context, R.string.toast_storage_full, Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * Connects the worker side to the task: doWork runs call with the stored future, while the
     * result and the finally step are wrapped in Callables and given to post.
     */
    private static class TaskWorker<T> extends BaseTaskWorker<T> {

        private LoggingAsyncTask<T> task;
        /**
         * Set by future() right after the worker is built and before the FutureTask can run; it
         * stays null until then.
         */
        private Future<Void> future;

        public TaskWorker(final LoggingAsyncTask<T> task) {
            super(task);
            this.task = task;
        }

        @Override
        protected T doWork() throws IOException, JSONException {
            return task.call(future);
        }

        @Override
        protected void handleResult(final T result) {
            post(new Callable<Object>() {
                @Override
                public Object call() throws JsonParseException {
                    task.onSuccess(result, future);
                    return null;
                }
            });
        }

        @Override
        protected void handleFinally() {
            post(new Callable<Object>() {

                @Override
                public Object call() {
                    task.onFinally(future);
                    return null;
                }

            });
        }

    }

}
