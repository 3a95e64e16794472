/*
 * Response event for changing sex that carries only the base status code, the error message and
 * its Listener callback type.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventChangeSex  extends BaseRespEvent{

    public interface Listener {
        void onEvent(RespEventChangeSex respEventChangeSex);
    }

    public RespEventChangeSex(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
