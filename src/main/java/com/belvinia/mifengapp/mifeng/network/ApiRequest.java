package com.belvinia.mifengapp.mifeng.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the server: the method, the path (also the key its result is routed by), an optional
 * request id (the key it is cancelled by), the parameters sent, and a body that travels with the
 * request to its result handler without being sent. A callback given here gets the result instead of
 * the handler registered for the path.
 */
public class ApiRequest {

    public enum HttpMethod {
        GET, POST, MULTIPART_POST, GIF_POST
    }

    private final HttpMethod method;
    private final String path;
    private final String requestId;
    private final Map<String, Object> params;
    private final Object body;
    private final HttpProcessor.ResultCallback callback;

    public ApiRequest(HttpMethod method, String path, String requestId, Map<String, ?> params) {
        this(method, path, requestId, params, null, null);
    }

    public ApiRequest(HttpMethod method, String path, String requestId, Map<String, ?> params, Object body) {
        this(method, path, requestId, params, body, null);
    }

    public ApiRequest(HttpMethod method, String path, String requestId, Map<String, ?> params,
                      HttpProcessor.ResultCallback callback) {
        this(method, path, requestId, params, null, callback);
    }

    @SuppressWarnings("unchecked")
    public ApiRequest(HttpMethod method, String path, String requestId, Map<String, ?> params, Object body,
                      HttpProcessor.ResultCallback callback) {
        this.method = method;
        this.path = path;
        this.requestId = requestId;
        this.params = params == null ? new HashMap<String, Object>() : (Map<String, Object>) params;
        this.body = body;
        this.callback = callback;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getCmd() {
        return path;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTag() {
        return requestId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object getBody() {
        return body;
    }

    public Object getExtras() {
        return body;
    }

    public HttpProcessor.ResultCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "ApiRequest [" + method + " " + path + ", id=" + requestId + ", params=" + params + "]";
    }
}
