/*
 * System message about a change to a group member, holding a status string, an optional kick
 * reason and an optional count of removed members.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.Date;

public class MobileChatGroupMemberMessage extends MobileChatMessage {

    MobileChatGroupMemberMessage() {
    }

    /**
     * The constructors chain: the four-argument form calls the five-argument form with a null
     * reason, which calls the six-argument form with a null count.
     */
    public MobileChatGroupMemberMessage(String id, MobileScopedUser member, String status, Date date) {
        this(id, member, status, date, null);
    }

    public MobileChatGroupMemberMessage(String id, MobileScopedUser member, String status, Date date, String kickedReason) {
        this(id, member, status, date, kickedReason, null);
    }

    public MobileChatGroupMemberMessage(String id, MobileScopedUser member, String status, Date date, String kickedReason, Long removedMemberCount) {
        super(id, date);
        this.member = member;
        this.status = status;
        this.kickedReason = kickedReason;
        this.removedMemberCount = removedMemberCount;
    }

    private MobileScopedUser member;
    private String status;
    private String kickedReason;
    /**
     * Using a boxed Long lets null mean "no count given". For example, the four-argument
     * constructor leaves this field null.
     */
    private Long removedMemberCount;

    public MobileScopedUser getMember() {
        return member;
    }

    public String getStatus() {
        return status;
    }

    public String getKickedReason() {
        return kickedReason;
    }

    public Long getRemovedMemberCount() {
        return removedMemberCount;
    }

    @Override
    public String toString() {
        return "MobileChatGroupMemberMessage [member=" + member
                + ", status=" + status + ", kickedReason=" + kickedReason + ", removedMemberCount=" + removedMemberCount + ", super="
                + super.toString() + "]";
    }
}
