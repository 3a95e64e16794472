/*
 * Response event for recommended circles. It carries a nested list of RecommendedCircle, a list of
 * industry names and a RecommendType alongside the base status. All three are set through setters
 * that return void.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.RecommendedCircle;
import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;

import java.util.List;

public class RespEventLoadRecommendCircles extends BaseRespEvent {
    public interface Listener {
        void onEvent(RespEventLoadRecommendCircles respEventLoadRecommend);
    }

    public RespEventLoadRecommendCircles(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    /**
     * Each inner list is a separate group of recommended circles. The outer list is null until
     * setCircles is called.
     */
    private List<List<RecommendedCircle>> circles;
    private List<String> industryNames;
    /**
     * Null until setRecommendType is called; the constructor sets only the status.
     */
    private RecommendType recommendType;

    public List<String> getIndustryNames() {
        return industryNames;
    }

    public void setIndustryNames(List<String> industryNames) {
        this.industryNames = industryNames;
    }

    public List<List<RecommendedCircle>> getCircles() {
        return circles;
    }

    public void setCircles(List<List<RecommendedCircle>> circles) {
        this.circles = circles;
    }

    public RecommendType getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(RecommendType recommendType) {
        this.recommendType = recommendType;
    }
}
