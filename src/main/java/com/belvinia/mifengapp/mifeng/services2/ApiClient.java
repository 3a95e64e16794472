package com.belvinia.mifengapp.mifeng.services2;

import com.belvinia.mifengapp.mifeng.network.ApiRequest;
import com.belvinia.mifengapp.mifeng.network.HttpProcessor;

/**
 * Static access to a second HttpProcessor, for the presenters that register and send through
 * ApiClient. It has its own path handlers and request ids, so a path registered here and on
 * HttpProcessor.getInstance() reaches each presenter with its own requests.
 */
public class ApiClient {

    private static HttpProcessor processor;

    private ApiClient() {
    }

    private static synchronized HttpProcessor processor() {
        if (processor == null) {
            processor = new ApiProcessor();
        }
        return processor;
    }

    public static void register(String cmd, HttpProcessor.ResultCallback handler) {
        processor().registerHandler(cmd, handler);
    }

    public static void registerCallback(String cmd, HttpProcessor.ResultCallback handler) {
        register(cmd, handler);
    }

    public static void registerHandler(String cmd, HttpProcessor.ResultCallback handler) {
        register(cmd, handler);
    }

    public static void send(ApiRequest request) {
        processor().dispatch(request);
    }

    public static void execute(ApiRequest request) {
        send(request);
    }

    public static void cancel(String requestId) {
        processor().cancelTask(requestId);
    }

    private static class ApiProcessor extends HttpProcessor {
    }

    /**
     * A failure a caller of ApiClient reports.
     */
    public static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public ApiException(String message) {
            super(message);
        }
    }
}
