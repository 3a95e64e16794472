package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.mifeng.models.entities.chat.ButtonStatusEnum;

/**
 * Tells the follow observers that the login user followed or unfollowed a user; newStatus is the
 * follow button's state afterwards.
 */
public class FollowChangeEvent {

    private String userId;

    private ButtonStatusEnum newStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ButtonStatusEnum getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(ButtonStatusEnum newStatus) {
        this.newStatus = newStatus;
    }
}
