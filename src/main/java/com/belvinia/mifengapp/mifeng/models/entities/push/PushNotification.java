/*
 * Immutable holder for one push notification: message text, numeric notification id, chat id, push
 * type and an Intent, all set by the constructor and read only through getters.
 */
package com.belvinia.mifengapp.mifeng.models.entities.push;

import android.content.Intent;

import java.io.Serializable;

public class PushNotification implements Serializable {

    /**
     * An explicit serialVersionUID keeps Java serialization from deriving one from the class
     * shape, so compatible edits do not break reading stored instances.
     */
    private static final long serialVersionUID = -6607913220388762338L;

    private String message;

    private int notificationId;

    private String chatId;

    private PushType pushType;

    private Intent notifyIntent;

    public PushNotification(String message, int notificationId, String chatId, PushType pushType, Intent notifyIntent) {
        this.message = message;
        this.notificationId = notificationId;
        this.chatId = chatId;
        this.pushType = pushType;
        this.notifyIntent = notifyIntent;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getChatId() {
        return chatId;
    }

    public PushType getPushType() {
        return pushType;
    }

    public Intent getNotifyIntent() {
        return notifyIntent;
    }
}
