/*
 * Abstract base for one-to-one chats that adds to MobileChat a remark, the other party, a time
 * budget with a remaining time, two block flags and a friend-request button status. The fields are
 * package-private, so classes in this package, including subclasses, can assign them directly
 * without going through the setters.
 */
package com.belvinia.mifengapp.servermodels;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;

import java.io.Serializable;

public abstract class MobileSingleChat extends MobileChat implements Serializable {

    /**
     * A fixed serial id keeps instances that were already serialized readable as long as later
     * field changes stay compatible with Java serialization.
     */
    private static final long serialVersionUID = 4499065473743989008L;

    String remark;

    MobileScopedUser converser;

    /**
     * Defaults to 300 * 1000 = 300000 ms, five minutes, until setTotalTimeInMs replaces it.
     */
    long totalTimeInMs = 300 * 1000;

    /**
     * Boxed, so it starts null until set; callers that unbox getRemainTimeInMs into a long must
     * handle null first.
     */
    Long remainTimeInMs;

    /**
     * Two separate flags, one per direction, each with its own setter; setting one never changes
     * the other.
     */
    boolean blockedByConverser;
    boolean blockedByLoginUser;

    ButtonStatusEnum mobileApplyFriendStatus;

    /**
     * Package-private no-argument constructor that leaves the id to MobileChat's own no-argument
     * constructor.
     */
    MobileSingleChat() {
    }

    /**
     * Hands the id to MobileChat, which keeps it.
     */
    protected MobileSingleChat(String id) {
        super(id);
    }

    public String getRemark() {
        return remark;
    }

    public Long getRemainTimeInMs() {
        return remainTimeInMs;
    }

    public long getTotalTimeInMs() {
        return totalTimeInMs;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBlockedByLoginUser(boolean blockedByLoginUser) {
        this.blockedByLoginUser = blockedByLoginUser;
    }


    public void setRemainTimeInMs(Long remainTimeInMs) {
        this.remainTimeInMs = remainTimeInMs;
    }

    public void setTotalTimeInMs(long totalTimeInMs) {
        this.totalTimeInMs = totalTimeInMs;
    }

    public MobileScopedUser getConverser() {
        return converser;
    }

    public void setConverser(MobileScopedUser converser) {
        this.converser = converser;
    }

    public boolean isBlockedByConverser() {
        return blockedByConverser;
    }

    public void setBlockedByConverser(boolean blockedByConverser) {
        this.blockedByConverser = blockedByConverser;
    }

    public ButtonStatusEnum getMobileApplyFriendStatus() {
        return mobileApplyFriendStatus;
    }

    public void setMobileApplyFriendStatus(ButtonStatusEnum mobileApplyFriendStatus) {
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
    }

    public boolean isBlockedByLoginUser() {
        return blockedByLoginUser;
    }

    @Override
    public String toString() {
        // Includes super.toString() for the MobileChat fields but leaves out
        // mobileApplyFriendStatus.
        return "MobileSingleChat [remark=" + remark + ", blockedByConverser="
                + blockedByConverser + ", blockedByLoginUser=" + blockedByLoginUser + ", remainTimeInMs=" + remainTimeInMs + ", totalTimeInMs=" + totalTimeInMs + ", converser="
                + converser + ", super=" + super.toString() + "]";
    }

}
