/*
 * Holds one circle page: the circle itself, its description, lock info, image, labels, counts, the
 * user's participation status, position-keyed guidance and a list of feed items with minTime and
 * maxTime. Setters exist only for joinCount, subscriptionCount, circleDescription, circleImage and
 * participationStatus, so those can be patched in place after the response arrives. The rest are
 * read-only through this class.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCircle;
import com.belvinia.mifengapp.servermodels.MobileCircleLockInfo;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.belvinia.mifengapp.servermodels.MobileGuidance;
import com.belvinia.mifengapp.servermodels.status.MobileCircleParticipationStatus;

import java.util.List;
import java.util.Map;

/**
 * 环主页包含的脱白
 */
public class MyCircleSecretsResp {

    private MobileCircle cirlce;
    private String circleDescription;
    private MobileCircleLockInfo circleLockInfo;
    /**
     * The int counts default to 0 when never set, which cannot be told apart from a real zero.
     */
    private int joinCount;
    private int subscriptionCount;
    private String circleImage;
    private List<String> labels;
    private MobileCircleParticipationStatus participationStatus;// 用户对该环的参与状态

    /**
     * Keys are boxed Integer positions; get with an int autoboxes, and a position with no entry
     * yields null, not an empty list.
     */
    private Map<Integer, List<MobileGuidance>> posToGuidances; // 位置 -> 该位置的引导
    private int schoolCount;
    private int companyCount;
    private int numNewFeeds;
    /**
     * minTime and maxTime are boxed Long rather than long, so null is possible and distinct from
     * 0; unboxing a null one throws NullPointerException.
     */
    private Long minTime;
    private Long maxTime;

    private List<MobileFeed> secrets;

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    public void setSubscriptionCount(int subscriptionCount) {
        this.subscriptionCount = subscriptionCount;
    }

    public int getCompanyCount() {
        return companyCount;
    }

    public int getSchoolCount() {
        return schoolCount;
    }

    public Map<Integer, List<MobileGuidance>> getPosToGuidances() {
        return posToGuidances;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public Long getMinTime() {
        return minTime;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public int getNumNewFeeds() {
        return numNewFeeds;
    }

    public MobileCircle getCirlce() {
        return cirlce;
    }

    public String getCircleDescription() {
        return circleDescription;
    }

    public void setCircleDescription(String circleDescription) {
        this.circleDescription = circleDescription;
    }

    public MobileCircleLockInfo getCircleLockInfo() {
        return circleLockInfo;
    }

    public String getCircleImage() {
        return circleImage;
    }

    public void setCircleImage(String circleImage) {
        this.circleImage = circleImage;
    }

    public List<String> getLabels() {
        return labels;
    }

    public MobileCircleParticipationStatus getParticipationStatus() {
        return participationStatus;
    }

    public void setParticipationStatus(MobileCircleParticipationStatus participationStatus) {
        this.participationStatus = participationStatus;
    }
}
