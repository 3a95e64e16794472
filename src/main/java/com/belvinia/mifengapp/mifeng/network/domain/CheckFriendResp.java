package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * The answer to a friend request: a message to show, or the user to open.
 */
public class CheckFriendResp {

    private String msg;
    private String userId;
    private String id;
    private String type;

    public String getMsg() {
        return msg;
    }

    public String getUserId() {
        return userId;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }
}
