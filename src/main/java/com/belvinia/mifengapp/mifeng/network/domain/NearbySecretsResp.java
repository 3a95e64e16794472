/*
 * Holds one page of nearby feed items and a hasMore flag; the flag defaults to false, so an unset
 * flag reads as no further page.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * 附近
 */
public class NearbySecretsResp {

    private boolean hasMore;// 是否还有下页数据
    private List<MobileFeed> secrets;// 用户附近的脱白列表

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<MobileFeed> getSecrets() {
        return secrets;
    }
}
