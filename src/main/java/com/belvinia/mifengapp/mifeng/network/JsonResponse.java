package com.belvinia.mifengapp.mifeng.network;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The answer to one ApiRequest: status 0 with the server's "data", the server's error code and
 * message, or one of the client-side codes below when no usable answer arrived.
 */
public class JsonResponse {

    public static final int STATUS_OK = 0;
    /** The server's status for an invalid login. */
    public static final int STATUS_AUTHENTICATION_INVALID = 2;
    /** No network. */
    public static final int STATUS_NETWORK_OFFLINE = -1000;
    /** The connection failed or timed out. */
    public static final int STATUS_NETWORK_ERROR = -1001;
    /** Any other failure on the client side. */
    public static final int STATUS_CLIENT_ERROR = -1002;
    /** The answer could not be read. */
    public static final int STATUS_PARSE_ERROR = -1004;

    private final int statusCode;
    private final String errMsg;
    private final JsonNode jsonData;
    private final JsonNode extras;

    public JsonResponse(int statusCode, String errMsg, JsonNode jsonData, JsonNode extras) {
        this.statusCode = statusCode;
        this.errMsg = errMsg;
        this.jsonData = jsonData;
        this.extras = extras;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == STATUS_OK;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public JsonNode getJsonData() {
        return jsonData;
    }

    public JsonNode getData() {
        return jsonData;
    }

    /**
     * The "data" as JSON text, "" when there is none.
     */
    public String getJsonString() {
        return jsonData == null || jsonData.isNull() ? "" : jsonData.toString();
    }

    public JsonNode getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "JsonResponse [status=" + statusCode + ", errMsg=" + errMsg + ", data=" + jsonData + "]";
    }
}
