/*
 * Returns the user produced by a group-chat transfiguration and a quota value held as a primitive
 * int.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileScopedUser;

/**
 * 在群组中变身
 */
public class GroupChatTransfigurationResp {
    private MobileScopedUser user;
    private int quota;

    public MobileScopedUser getUser() {
        return user;
    }

    public int getQuota() {
        return quota;
    }
}
