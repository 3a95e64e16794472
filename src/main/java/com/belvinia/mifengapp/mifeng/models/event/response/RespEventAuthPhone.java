/*
 * Response event for phone authentication that carries only the base status code, the error
 * message and its Listener callback type.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventAuthPhone extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventAuthPhone respEventAuthPhone);
    }

    public RespEventAuthPhone(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
