/*
 * Response wrapper that adds parsed notifications, an unread count and a
 * NotificationHandler.NotificationEvent to BaseResponse's error code and message.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.mifeng.network.BaseResponse;
import com.belvinia.mifengapp.mifeng.services2.NotificationHandler;

import java.util.List;

public class NotificationResult extends BaseResponse {
    /**
     * Not set by the constructor; it stays 0 until setUnReadCount is called.
     */
    private int unReadCount;
    private List<Notification> notifications;
    private NotificationHandler.NotificationEvent notificationEvent;

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Notifications and event are fixed here, since the class has no setters for them.
     */
    public NotificationResult(int errCode, String errMessage, List<Notification> notifications, NotificationHandler.NotificationEvent
            notificationEvent) {
        super(errCode, errMessage);

        this.notifications = notifications;
        this.notificationEvent = notificationEvent;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public NotificationHandler.NotificationEvent getNotificationEvent() {
        return notificationEvent;
    }
}
