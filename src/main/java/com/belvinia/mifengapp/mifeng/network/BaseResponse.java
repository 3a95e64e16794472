package com.belvinia.mifengapp.mifeng.network;

/**
 * A result handed from a presenter to its observers: the status code of the call (0 for success),
 * its message and the data read from it.
 */
public class BaseResponse {

    private int statusCode;
    private String errMsg;
    private Object data;

    public BaseResponse(int statusCode, String errMsg) {
        this(statusCode, errMsg, null);
    }

    public BaseResponse(int statusCode, String errMsg, Object data) {
        this.statusCode = statusCode;
        this.errMsg = errMsg;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
