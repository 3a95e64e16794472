package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * A page of a circle's secrets and the time bounds of the page.
 */
public class CircleSecretsResp {

    private Long minTime;
    private Long maxTime;
    private List<MobileFeed> secrets;

    public Long getMinTime() {
        return minTime;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }
}
