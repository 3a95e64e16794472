/*
 * Runs server calls on worker threads and routes their results back to the main thread.
 * dispatchWithCallback records the call under its request id in running and submits it to the
 * shared executor, where Call.run asks perform for a JsonResponse. Call.deliver then posts to the
 * main thread, drops the call from running through finished, and passes the response to the
 * request's callback or the handler registered for its path. Delivery is skipped when cancelTask
 * has already marked the call cancelled. handlers may be used from any thread, while running is
 * only touched under its own lock.
 */
package com.belvinia.mifengapp.mifeng.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.HttpHelper;
import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends ApiRequests through HttpHelper on worker threads and hands each JsonResponse, on the main
 * thread, to the request's own callback or else to the handler registered for the request's path.
 * Requests sent with a request id can be cancelled by it; a cancelled request delivers nothing.
 * Failures of any kind arrive as responses; no method here throws.
 */
public class HttpProcessor {

    /**
     * Receives each finished request together with its response, always on the main thread.
     */
    public interface ResultCallback {
        void onResult(ApiRequest request, JsonResponse response);
    }

    /**
     * These are the keys toResponse reads from the error body of a ClientException.
     */
    private static final String ERROR_FIELD_MSG = "msg";
    private static final String ERROR_FIELD_CODE = "code";

    /**
     * The executor is static, so every instance submits to the same four named threads;
     * setExecutor can replace it.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("http"));
    private static HttpProcessor instance;

    private final Logger logger = LoggerFactory.getLogger(HttpProcessor.class);
    private final Map<String, ResultCallback> handlers = new ConcurrentHashMap<String, ResultCallback>();
    /**
     * Maps a request id to its unfinished calls. It is a HashMap, so every access holds the lock
     * on this map.
     */
    private final Map<String, List<Call>> running = new HashMap<String, List<Call>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The instance is created lazily on the first call; the method lock keeps two threads from
     * creating two instances.
     */
    public static synchronized HttpProcessor getInstance() {
        if (instance == null) {
            instance = new HttpProcessor();
        }
        return instance;
    }

    /**
     * Each processor keeps its own handlers and request ids; all share the worker threads.
     */
    protected HttpProcessor() {
    }

    /**
     * Replaces the worker threads requests run on (tests run them in place).
     */
    public static void setExecutor(ExecutorService executorService) {
        // Only requests submitted after this call use the new executor; requests already submitted
        // are not moved.
        executor = executorService;
    }

    /**
     * Results of requests to cmd that carry no callback go to handler; a later registration for the
     * same path replaces it.
     */
    public void registerHandler(String cmd, ResultCallback handler) {
        // A null path or handler is ignored rather than stored, since ConcurrentHashMap refuses
        // null keys and values.
        if (cmd != null && handler != null) {
            handlers.put(cmd, handler);
        }
    }

    /**
     * Same as registerHandler.
     */
    public void a(String cmd, ResultCallback handler) {
        registerHandler(cmd, handler);
    }

    /**
     * Cancels the unfinished requests sent with that request id; registered handlers stay.
     */
    public void a(String requestId) {
        cancelTask(requestId);
    }

    public void dispatch(ApiRequest request) {
        // A null request is passed on as is and ignored there.
        dispatchWithCallback(request, request == null ? null : request.getCallback());
    }

    public void sendRequest(ApiRequest request) {
        dispatch(request);
    }

    public void execute(ApiRequest request) {
        dispatch(request);
    }

    public void a(ApiRequest request) {
        dispatch(request);
    }

    /**
     * Sends request; its result goes to callback, or to the handler of its path when callback is
     * null.
     */
    public void dispatchWithCallback(final ApiRequest request, final ResultCallback callback) {
        if (request == null) {
            return;
        }
        final Call call = new Call(request, callback);
        // The call is listed before it is submitted, so a cancelTask arriving after this block
        // finds it and marks it cancelled, even before its future exists. Requests without an id
        // are never listed and cannot be cancelled.
        synchronized (running) {
            if (request.getRequestId() != null) {
                List<Call> calls = running.get(request.getRequestId());
                if (calls == null) {
                    calls = new ArrayList<Call>();
                    running.put(request.getRequestId(), calls);
                }
                calls.add(call);
            }
        }
        try {
            // future is set only after submit returns, so an executor that runs the task in place
            // has already finished it by then.
            call.future = executor.submit(call);
        } catch (RuntimeException e) {
            logger.error("Fail to start " + request, e);
            call.deliver(new JsonResponse(JsonResponse.STATUS_CLIENT_ERROR, e.toString(), null, null));
        }
    }

    /**
     * Cancels every unfinished request sent with requestId; none of them delivers a result.
     */
    public void cancelTask(String requestId) {
        if (requestId == null) {
            return;
        }
        List<Call> calls;
        synchronized (running) {
            // The whole list is removed under the lock and cancelled outside it, so two requests
            // sent with the same id are both cancelled.
            calls = running.remove(requestId);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    public void cancelRequests(String requestId) {
        cancelTask(requestId);
    }

    /**
     * Removes one call, and removes the list too once it is empty, so ids do not pile up in
     * running. A call that cancelTask already removed is simply not found.
     */
    private void finished(Call call) {
        String requestId = call.request.getRequestId();
        if (requestId == null) {
            return;
        }
        synchronized (running) {
            List<Call> calls = running.get(requestId);
            if (calls != null) {
                calls.remove(call);
                if (calls.isEmpty()) {
                    running.remove(requestId);
                }
            }
        }
    }

    /**
     * Runs the request through HttpHelper and turns its answer or failure into a response.
     */
    JsonResponse perform(ApiRequest request) {
        try {
            HttpHelper httpHelper = AppFacade.instance().getHttpHelper();
            Map<String, Object> params = request.getParams();
            JsonNode node;
            // A request without a method is sent as GET.
            ApiRequest.HttpMethod method = request.getMethod() == null ? ApiRequest.HttpMethod.GET : request.getMethod();
            switch (method) {
                case POST:
                    node = httpHelper.post(request.getPath(), params);
                    break;
                case MULTIPART_POST:
                    node = httpHelper.multipartPost(request.getPath(), params);
                    break;
                case GIF_POST:
                    node = httpHelper.multipartPost(request.getPath(), params, "image/gif");
                    break;
                case GET:
                default:
                    node = httpHelper.get(request.getPath(), params);
                    break;
            }
            // Only the "data" and extras fields of the answer are kept; a field that is absent
            // leaves the response's node null.
            return new JsonResponse(JsonResponse.STATUS_OK, null, node.get("data"), node.get(HttpHelper.RESPONSE_FIELD_NAME_EXTRAS));
        } catch (Exception e) {
            // Checked and runtime exceptions become responses here; Errors pass on to Call.run.
            return toResponse(request, e);
        }
    }

    /**
     * The first matching test decides the result, and the HttpHelper types are tried before the
     * general IOException. For a ClientException whose error body is {"code": 5, "msg": "x"}, the
     * response has status 5 and message x. Without a body it keeps the exception's status and a
     * null message.
     */
    private JsonResponse toResponse(ApiRequest request, Exception e) {
        Context context = MainApplication.getInstance();
        if (e instanceof HttpHelper.ClientException) {
            HttpHelper.ClientException clientE = (HttpHelper.ClientException) e;
            JsonNode error = clientE.getError();
            int code = clientE.getStatus();
            String msg = null;
            if (error != null) {
                JsonNode codeNode = error.get(ERROR_FIELD_CODE);
                if (codeNode != null) {
                    code = codeNode.intValue();
                }
                JsonNode msgNode = error.get(ERROR_FIELD_MSG);
                if (msgNode != null) {
                    msg = msgNode.textValue();
                }
            }
            logger.warn(request.getPath() + ": " + code + " " + msg);
            return new JsonResponse(code, msg, error == null ? null : error.get("data"), clientE.getExtras());
        }
        // This returns before the warning below, so an invalid login is not logged.
        if (e instanceof HttpHelper.AuthenticationException) {
            return new JsonResponse(JsonResponse.STATUS_AUTHENTICATION_INVALID,
                    context.getString(R.string.toast_authentication_invalid), null, null);
        }
        logger.warn(request.getPath() + ": " + e);
        if (e instanceof HttpHelper.NetworkConnectionException) {
            return new JsonResponse(JsonResponse.STATUS_NETWORK_ERROR, context.getString(R.string.toast_network_error), null, null);
        }
        if (e instanceof HttpHelper.NetworkErrorException) {
            return new JsonResponse(JsonResponse.STATUS_NETWORK_OFFLINE, context.getString(R.string.toast_network_offline), null, null);
        }
        if (e instanceof JsonParseException) {
            return new JsonResponse(JsonResponse.STATUS_PARSE_ERROR, context.getString(R.string.toast_server_error), null, null);
        }
        if (e instanceof IOException) {
            return new JsonResponse(JsonResponse.STATUS_NETWORK_ERROR, context.getString(R.string.toast_network_error), null, null);
        }
        // Anything unrecognised is logged with its stack trace and reported as a client error.
        logger.error(request.getPath() + " failed", e);
        return new JsonResponse(JsonResponse.STATUS_CLIENT_ERROR, context.getString(R.string.toast_server_error), null, null);
    }

    private class Call implements Runnable {
        final ApiRequest request;
        final ResultCallback callback;
        /**
         * These are volatile because cancel runs on the caller's thread, while run and the posted
         * delivery read them on other threads.
         */
        volatile boolean cancelled;
        volatile Future<?> future;

        Call(ApiRequest request, ResultCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        /**
         * The flag is set first. If future is still null, the flag alone stops delivery. Otherwise
         * the worker is also interrupted, and any response that interruption causes is dropped.
         */
        void cancel() {
            cancelled = true;
            Future<?> f = future;
            if (f != null) {
                f.cancel(true);
            }
        }

        @Override
        public void run() {
            JsonResponse response;
            // Catching Throwable means deliver always runs, so the call leaves running even when
            // perform fails with an Error.
            try {
                response = perform(request);
            } catch (Throwable t) {
                logger.error(request.getPath() + " failed", t);
                response = new JsonResponse(JsonResponse.STATUS_CLIENT_ERROR, String.valueOf(t), null, null);
            }
            deliver(response);
        }

        void deliver(final JsonResponse response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // finished runs before the cancelled and target checks, so no exit path leaves
                    // the call in running.
                    finished(Call.this);
                    if (cancelled) {
                        return;
                    }
                    // The handler is looked up at delivery time, so one registered after dispatch
                    // still gets the result. With neither a callback nor a handler, the result is
                    // only logged.
                    ResultCallback target = callback != null ? callback : handlers.get(request.getPath());
                    if (target == null) {
                        logger.warn("No handler for " + request.getPath());
                        return;
                    }
                    // An exception from the target is logged, so it does not escape the posted
                    // runnable on the main thread.
                    try {
                        target.onResult(request, response);
                    } catch (RuntimeException e) {
                        logger.error("Handler of " + request.getPath() + " failed", e);
                    }
                }
            });
        }
    }
}
