/*
 * Delivers recommended circles as a list of SearchRecommendListCircle, set after the
 * status-and-message constructor and passed whole to Listener implementations.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.SearchRecommendListCircle;

import java.util.List;

public class RespEventSearchRecommendCircles extends BaseRespEvent  {

    private List<SearchRecommendListCircle> circles;

    /**
     * Returns null if setCircles was never called, and otherwise the exact list reference that was
     * stored.
     */
    public List<SearchRecommendListCircle> getCircles() {
        return circles;
    }

    public void setCircles(List<SearchRecommendListCircle> circles) {
        this.circles = circles;
    }

    public RespEventSearchRecommendCircles(int status, String message) {
        super(status, message);
    }

    public interface Listener{
        void onEvent(RespEventSearchRecommendCircles event);
    }
}
