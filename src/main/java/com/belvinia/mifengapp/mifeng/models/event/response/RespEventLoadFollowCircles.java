/*
 * Response event for the followed-circles load. It carries a nested list of circles, a list of
 * industry names and an int position alongside the base status. Only setPosition returns this; the
 * list setters return void.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

import java.util.List;

public class RespEventLoadFollowCircles extends BaseRespEvent {


    public interface Listener {
        void onEvent(RespEventLoadFollowCircles respEventLoadHotCircles);
    }

    public RespEventLoadFollowCircles(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    /**
     * A list of lists: each inner list is its own group of circles. It is null until setCircles is
     * called.
     */
    private List<List<Circle>> circles;
    private List<String> industryNames;
    /**
     * Defaults to 0 when setPosition is never called.
     */
    private int position;

    public List<String> getIndustryNames() {
        return industryNames;
    }

    public void setIndustryNames(List<String> industryNames) {
        this.industryNames = industryNames;
    }

    public List<List<Circle>> getCircles() {
        return circles;
    }

    public void setCircles(List<List<Circle>> circles) {
        this.circles = circles;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns this, so the position can be chained onto construction.
     */
    public RespEventLoadFollowCircles setPosition(int position) {
        this.position = position;
        return this;
    }
}
