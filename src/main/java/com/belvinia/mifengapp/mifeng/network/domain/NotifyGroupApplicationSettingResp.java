/*
 * Wraps one boolean setting, read-only here and false if never filled.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

public class NotifyGroupApplicationSettingResp {

    private boolean notifyGroupChatApplication;

    public boolean isNotifyGroupChatApplication() {
        return notifyGroupChatApplication;
    }
}
