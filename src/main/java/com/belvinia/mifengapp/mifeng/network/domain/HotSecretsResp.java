/*
 * Holds hot feed items for the circle square, along with a minimum and a maximum time.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * 圈子广场的热门密信内部模型返回
 */
public class HotSecretsResp {

    /**
     * Boxed Long, so these may be null, unlike the primitive long in CircleSquareSecretsResp.
     * Unboxing a null throws NullPointerException.
     */
    private Long minTime;
    private Long maxTime;
    private List<MobileFeed> secrets;

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public Long getMinTime() {
        return minTime;
    }

    public Long getMaxTime() {
        return maxTime;
    }
}
