/*
 * Read-only snapshot of a group chat's total message likes, its rank and a VIP flag; no setters
 * are offered.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * 群组影响力
 */
public class MobileGroupChatImpact {

    long msgLikeCount;

    /**
     * Boxed, so it may be null; toString then prints null.
     */
    Long rank;
    boolean vip;

    /**
     * Package-private; leaves the like count at 0, rank null and vip false.
     */
    MobileGroupChatImpact() {
    }

    public MobileGroupChatImpact(long msgLikeCount, Long rank, boolean vip) {
        this.msgLikeCount = msgLikeCount;
        this.rank = rank;
        this.vip= vip;
    }

    public long getMsgLikeCount() {
        return msgLikeCount;
    }

    public Long getRank() {
        return rank;
    }

    public boolean isVip() {
        return vip;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MobileGroupChatImpact [");
        sb.append("msgLikeCount=").append(msgLikeCount);
        sb.append(", rank=").append(rank);
        sb.append(", vip=").append(vip);

        sb.append(']');
        return sb.toString();
    }
}
