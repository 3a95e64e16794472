/*
 * Wraps a Circle together with two server-supplied flags, added and new, plus a RecommendType that
 * only its setter fills in. The static parse methods turn MobileRecommendedCircle server objects,
 * singly or as a list, into this model and hand the inner circle to Circle.parseCircle.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.mifeng.models.entities.discover.RecommendType;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileRecommendedCircle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendedCircle implements Serializable{
    private Circle circle;

    private boolean isAdded;
    private boolean isNew;

    /**
     * Neither the constructor nor parse sets this, so it stays null until setRecommendType is
     * called.
     */
    private RecommendType recommendType;

    public RecommendedCircle(Circle circle, boolean added, boolean isNew) {
        this.circle = circle;
        this.isAdded = added;
        this.isNew = isNew;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Returns null when the server object carries no circle, so callers of this overload must
     * check the result.
     */
    public static RecommendedCircle parse(MobileRecommendedCircle mobileRecommendedCircle) {
        if (mobileRecommendedCircle.getCircle() == null) return null;
        Circle circle = Circle.parseCircle(mobileRecommendedCircle.getCircle());
        return new RecommendedCircle(circle, mobileRecommendedCircle.isAdded(), mobileRecommendedCircle.isNew());
    }

    /**
     * Always returns a list, which is empty for a null or empty input. Entries whose circle is
     * missing are dropped, so three inputs with one circle-less entry yield two items in their
     * original order.
     */
    public static List<RecommendedCircle> parse(List<MobileRecommendedCircle> mobileCircleList) {
        List<RecommendedCircle> recommendedCircles = new ArrayList<>();

        if (!AppUtils.isNullOrEmpty(mobileCircleList)) {
            for (MobileRecommendedCircle mobileRecommendedCircle : mobileCircleList) {
                RecommendedCircle recommendedCircle = RecommendedCircle.parse(mobileRecommendedCircle);
                if (recommendedCircle != null) {
                    recommendedCircles.add(recommendedCircle);
                }
            }
        }
        return recommendedCircles;
    }

    public RecommendType getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(RecommendType recommendType) {
        this.recommendType = recommendType;
    }
}
