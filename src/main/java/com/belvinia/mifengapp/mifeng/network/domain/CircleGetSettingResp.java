package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * Whether setting a circle needs an authentication, with the message to show.
 */
public class CircleGetSettingResp {

    private String msg;
    private boolean authenticateNeed;

    public String getMsg() {
        return msg;
    }

    public boolean isAuthenticateNeed() {
        return authenticateNeed;
    }
}
