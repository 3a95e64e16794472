/*
 * Response event for adding labels. It adds to the base status an isAddData flag that defaults to
 * false, plus a Listener callback type.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventAddLables extends BaseRespEvent {
    /**
     * 是否带有额外的数据.
     */
    private boolean isAddData = false;

    public boolean isAddData() {
        return isAddData;
    }

    /**
     * Returns this so the flag can be chained onto construction, e.g. new RespEventAddLables(0,
     * null).setAddData(true).
     */
    public RespEventAddLables setAddData(boolean isAddData) {
        this.isAddData = isAddData;
        return this;
    }

    public interface Listener {
        void onEvent(RespEventAddLables respEventAddLables);
    }

    public RespEventAddLables(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
