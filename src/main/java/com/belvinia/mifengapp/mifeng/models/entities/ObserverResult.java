package com.belvinia.mifengapp.mifeng.models.entities;

/**
 * What a presenter hands its java.util.Observer observers: which event happened and its result.
 */
public class ObserverResult {

    private final int event;
    private final Object result;

    public ObserverResult(int event, Object result) {
        this.event = event;
        this.result = result;
    }

    public int getEvent() {
        return event;
    }

    public Object getResult() {
        return result;
    }
}
