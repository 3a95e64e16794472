/*
 * Response event that carries only the base status and message with its Listener type; it holds no
 * category data of its own.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventLoadCircleCategories extends BaseRespEvent {
    public RespEventLoadCircleCategories(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public interface Listener {
        void onEvent(RespEventLoadCircleCategories object);
    }

}
