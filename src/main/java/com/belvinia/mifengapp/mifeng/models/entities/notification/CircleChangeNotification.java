/*
 * Builds the client's notification about changes to one circle from the server model. parse copies
 * the circle id and the message list into a new instance, then copies the read and notification
 * flags.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.servermodels.MobileCircleChangeNotification;

import java.util.List;

/**
 * The changes of a circle, one message each.
 */
public class CircleChangeNotification extends Notification {

    private String circleId;

    private List<String> messages;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    /**
     * mobileNotification must not be null. The message list is stored as the same reference the
     * server model returns; no copy is made here.
     */
    public static CircleChangeNotification parse(MobileCircleChangeNotification mobileNotification) {
        CircleChangeNotification notification = new CircleChangeNotification();
        notification.circleId = mobileNotification.getCircleId();
        notification.messages = mobileNotification.getMessages();
        notification.setRead(mobileNotification.isRead());
        notification.setNotification(mobileNotification.isNotification());
        return notification;
    }
}
