/*
 * Holds one page of feed items, the boxed minTime and maxTime (either may be null), and an allData
 * flag; allData is the only field with a setter and defaults to false.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * 目标用户发表的脱白
 */
public class MySecretsResp {

    private boolean allData;
    private List<MobileFeed> secrets;
    private Long minTime;
    private Long maxTime;

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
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
}
