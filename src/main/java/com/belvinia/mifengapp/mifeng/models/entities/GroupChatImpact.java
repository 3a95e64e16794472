package com.belvinia.mifengapp.mifeng.models.entities;

import com.belvinia.mifengapp.servermodels.MobileGroupChatImpact;

import java.io.Serializable;

/**
 * Client side of MobileGroupChatImpact: the likes a group chat's messages got and its rank.
 */
public class GroupChatImpact implements Serializable {

    private static final long serialVersionUID = 1L;

    private long msgLikeCount;

    private Long rank;

    private boolean vip;

    public long getMsgLikeCount() {
        return msgLikeCount;
    }

    public Long getRank() {
        return rank;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Returns null for a null impact.
     */
    public static GroupChatImpact parseGroupChatImpact(MobileGroupChatImpact mobileImpact) {
        if (mobileImpact == null) {
            return null;
        }
        GroupChatImpact impact = new GroupChatImpact();
        impact.msgLikeCount = mobileImpact.getMsgLikeCount();
        impact.rank = mobileImpact.getRank();
        impact.vip = mobileImpact.isVip();
        return impact;
    }
}
