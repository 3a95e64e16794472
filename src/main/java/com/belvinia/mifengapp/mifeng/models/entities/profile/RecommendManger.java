/*
 * Keeps one process-wide list of recommended MobileCircle objects in an instance created eagerly
 * in a static field and reached through getInstance. Callers store the list with
 * setRecommendCircles, then read or change a circle's participation status by id. Lookups scan
 * that list and change the found object in place, so any other holder of the same list sees the
 * new status.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import android.text.TextUtils;

import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleParticipationStatus;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.List;

public class RecommendManger {
    private static RecommendManger instance = new RecommendManger();

    private RecommendManger() {
    }

    public static RecommendManger getInstance() {
        return instance;
    }

    /**
     * Returns null both when no circle has this id and when the matching circle's status is itself
     * null, so callers cannot tell those two cases apart.
     */
    public CircleParticipationStatus getRecommendStatus(String id) {
        MobileCircle mobileCircle = getCircle(id);
        return mobileCircle != null ? mobileCircle.getParticipationStatus() : null;
    }

    public void setRecommendStatus(String id, CircleParticipationStatus circleParticipationStatus) {
        MobileCircle mobileCircle = getCircle(id);
        if (mobileCircle != null) {
            mobileCircle.setParticipationStatus(circleParticipationStatus);
        }
    }

    private boolean isInList(String id, List<MobileCircle> recommendCircles) {
        if (TextUtils.isEmpty(id) || AppUtils.isNullOrEmpty(recommendCircles)) {
            return false;
        }
        for (MobileCircle mobileCircle : recommendCircles) {
            if (id.equals(mobileCircle.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the list linearly and returns the first circle whose id equals the argument. A null or
     * empty id, or a list that is null or empty, gives null without scanning; before
     * setRecommendCircles is called the list is null.
     */
    private MobileCircle getCircle(String id) {
        if (TextUtils.isEmpty(id) || AppUtils.isNullOrEmpty(recommendCircles)) {
            return null;
        }
        for (MobileCircle mobileCircle : recommendCircles) {
            if (id.equals(mobileCircle.getId())) {
                return mobileCircle;
            }
        }
        return null;
    }

    public List<MobileCircle> getRecommendCircles() {
        return recommendCircles;
    }

    public void setRecommendCircles(List<MobileCircle> recommendCircles) {
        this.recommendCircles = recommendCircles;
    }

    private List<MobileCircle> recommendCircles;
}
