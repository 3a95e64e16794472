package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.mifeng.network.BaseResponse;

/**
 * What a presenter hands its java.util.Observer observers: which event happened (an int code, a
 * name or an enum constant, as the presenter chooses) and its result.
 */
public class ObserverResult {

    private final Object event;
    private final BaseResponse result;

    public ObserverResult(Object event, BaseResponse result) {
        this.event = event;
        this.result = result;
    }

    public Object getEvent() {
        return event;
    }

    public BaseResponse getResult() {
        return result;
    }
}
