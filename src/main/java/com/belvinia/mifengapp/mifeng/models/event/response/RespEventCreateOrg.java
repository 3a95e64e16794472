/*
 * Response event for creating an organization that carries only the base status code, the error
 * message and its Listener callback type.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventCreateOrg extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventCreateOrg eventCreateOrg);
    }

    public RespEventCreateOrg(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }
}
