/*
 * One batch of feed items for a topic, together with the minimum and maximum times sent back with
 * it, all read through getters only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

public class TopicSecretsResp {
    private List<MobileFeed> secrets;
    /**
     * Boxed Long rather than long, so a bound left out of the response reads as null instead of 0.
     */
    private Long minTime;
    private Long maxTime;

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
