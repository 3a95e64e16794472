/*
 * Holds a list of AbstractMobileNotification items plus an unread count; only the count has a
 * setter, so it can be updated in place without touching the list.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.AbstractMobileNotification;

import java.util.List;

/**
 * "通知"模块
 */
public class NotificationResp {

    private List<AbstractMobileNotification> notifications;
    private int unReadCount;

    public List<AbstractMobileNotification> getNotifications() {
        return notifications;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
