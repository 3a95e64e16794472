package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

/**
 * The secrets the user blocked.
 */
public class BlockedSecretsResp {

    private List<MobileFeed> feed;

    public List<MobileFeed> getFeed() {
        return feed;
    }
}
