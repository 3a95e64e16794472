/*
 * Bundles two sets of string IDs and two maps keyed by string IDs, with no setters; each getter
 * returns the stored collection itself, and any of them is null if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import java.util.Map;
import java.util.Set;

public class MessageStatusResp {

    private Set<String> authorVisibleMessageIds;
    private Map<String, Long> likeCounts;
    /**
     * Values are boxed, so get on a missing key yields null rather than false.
     */
    private Map<String, Boolean> likedByCurUser;
    private Set<String> sysRetractedMessageIds;

    public Set<String> getAuthorVisibleMessageIds() {
        return authorVisibleMessageIds;
    }

    public Map<String, Long> getLikeCounts() {
        return likeCounts;
    }

    public Map<String, Boolean> getLikedByCurUser() {
        return likedByCurUser;
    }

    public Set<String> getSysRetractedMessageIds() {
        return sysRetractedMessageIds;
    }
}
