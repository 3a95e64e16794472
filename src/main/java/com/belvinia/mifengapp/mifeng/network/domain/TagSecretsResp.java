/*
 * One batch of feed items for a tag, together with maxId and minId strings sent back with it, all
 * read through getters only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.List;

public class TagSecretsResp {
    private List<MobileFeed> secrets;
    /**
     * Kept as a String, unlike the Long time bounds in the topic feed response.
     */
    private String maxId;
    private String minId;

    public List<MobileFeed> getSecrets() {
        return secrets;
    }

    public String getMaxId() {
        return maxId;
    }

    public String getMinId() {
        return minId;
    }
}
