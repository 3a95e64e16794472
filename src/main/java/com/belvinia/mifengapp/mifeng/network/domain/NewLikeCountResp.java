/*
 * Wraps one long count, which reads as 0 if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

public class NewLikeCountResp {

    private long newLikeCount;

    public long getNewLikeCount() {
        return newLikeCount;
    }
}
