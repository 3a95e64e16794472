/*
 * Reports a circle subscription result with the circle id, set after the status-and-message
 * constructor and read by Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventSubscribeCircle extends BaseRespEvent {

    private String circleId;

    public RespEventSubscribeCircle(int status, String message) {
        super(status, message);
    }

    /**
     * Null unless setCircleId was called.
     */
    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }


    public interface Listener{
        void onEvent(RespEventSubscribeCircle event);
    }
}
