/*
 * Search result event for circles. The matching Circle list and the keyword are set after
 * construction and read by Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

import java.util.List;

public class RespEventSearchCircle  extends BaseRespEvent{

    private List<Circle> circles;
    /**
     * Carries the search keyword next to the results, so both reach the receiver in one event.
     */
    private String keyword;

    public RespEventSearchCircle(int status, String message) {
        super(status, message);
    }

    /**
     * Null until setCircles runs. The stored reference is returned without copying.
     */
    public List<Circle> getCircles() {
        return circles;
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface Listener{
        void onEvent(RespEventSearchCircle event);
    }
}
