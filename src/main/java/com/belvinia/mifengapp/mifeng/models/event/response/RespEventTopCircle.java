/*
 * Reports a circle's top status, holding an int topStatus and optionally the Circle. Three
 * constructors cover status and message alone, with topStatus, or with both, and chaining setters
 * can fill the rest before the event reaches a Listener.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

public class RespEventTopCircle extends BaseRespEvent {

    private int topStatus;
    private Circle circle;

    /**
     * Fills both extra fields at once. For example, new RespEventTopCircle(s, m, 1, c) gives
     * getTopStatus() == 1 and getCircle() == c.
     */
    public RespEventTopCircle(int status, String message, int topStatus, Circle circle){
        super(status, message);
        this.topStatus = topStatus;
        this.circle = circle;
    }

    /**
     * Leaves circle null; call setCircle if the receiver needs it.
     */
    public RespEventTopCircle(int status, String message, int topStatus) {
        super(status, message);
        this.topStatus = topStatus;
    }


    public Circle getCircle() {
        return circle;
    }

    public RespEventTopCircle setCircle(Circle circle) {
        this.circle = circle;
        return this;
    }

    public int getTopStatus() {
        return topStatus;
    }

    public RespEventTopCircle setTopStatus(int topStatus) {
        this.topStatus = topStatus;
        return this;
    }


    /**
     * Leaves topStatus at 0 and circle null until the setters run.
     */
    public RespEventTopCircle(int status, String message) {
        super(status, message);
    }

    public interface Listener{
        void onEvent(RespEventTopCircle event);
    }
}
