/*
 * Wraps a single MobileNearbyUser, read-only through its getter and null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileNearbyUser;

/**
 * 附近
 */
public class NearbyUserResp {

    private MobileNearbyUser loginUser;

    public MobileNearbyUser getLoginUser() {
        return loginUser;
    }
}
