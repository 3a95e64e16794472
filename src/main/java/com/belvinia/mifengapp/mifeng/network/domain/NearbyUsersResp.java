/*
 * Holds a list of nearby users, a separate loginUser entry and a discoverableSetted flag; the list
 * and loginUser are independent fields, and the flag defaults to false.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileNearbyUser;

import java.util.List;

/**
 * 附近
 */
public class NearbyUsersResp {

    private List<MobileNearbyUser> users;
    private MobileNearbyUser loginUser;
    private boolean discoverableSetted;// 用户是否已经设置可被附近发现

    public List<MobileNearbyUser> getUsers() {
        return users;
    }

    public MobileNearbyUser getLoginUser() {
        return loginUser;
    }

    public boolean isDiscoverableSetted() {
        return discoverableSetted;
    }
}
