/*
 * Holds one page of feed items for the circle square, with a minimum and a maximum time, all
 * exposed read-only through getters.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * 圈子广场的密信列表
 */
public class CircleSquareSecretsResp {
    /**
     * Primitive long, so an absent value reads as 0 rather than null.
     */
    private long minTime;
    private long maxTime;
    private List<MobileFeed> secrets;

    public long getMinTime() {
        return minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }
}
