package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.Follow;

import java.util.List;

/**
 * A page of the users the login user follows and its time bounds.
 */
public class MyFollowsResp {

    private boolean allData;
    private long maxTime;
    private long minTime;
    private List<Follow> followUsers;

    public boolean isAllData() {
        return allData;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getMinTime() {
        return minTime;
    }

    public List<Follow> getFollowUsers() {
        return followUsers;
    }
}
