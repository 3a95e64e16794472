/*
 * Base for the response events in this package. It carries a numeric status code and an error
 * message, and isSuc reports success only for status 0. The constructor is package-private, so
 * instances are made through the subclasses' public constructors.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

/**
 * 返回对象
 */
public class BaseRespEvent {
    private int statusCode;
    private String errMsg;

    BaseRespEvent(int statusCode, String errMsg) {
        this.statusCode = statusCode;
        this.errMsg = errMsg;
    }


    public String getErrMsg() {
        return errMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only exactly 0 counts as success; any other code, positive or negative, is a failure.
     */
    public boolean isSuc() {
        return statusCode == 0;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
