/*
 * Base type for the notification items shown to the client, holding only a read flag and an
 * isNotification flag that SecretNotification and SurveyNotification fill from their server
 * objects. parseNotifications converts a mixed server list by checking each element's runtime type
 * and calling the matching subclass parser.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.servermodels.AbstractMobileNotification;
import com.belvinia.mifengapp.servermodels.MobileCircleChangeNotification;
import com.belvinia.mifengapp.servermodels.MobileSecretNotification;
import com.belvinia.mifengapp.servermodels.MobileSurveyNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 全部通知消息的抽象<br>
 * 目前包括秘密通知、圈子改变通知和调查推送三种信息.
 */
public class Notification {
    /**
     * Copied from the server object's isNotification() by the secret and survey parsers.
     */
    private boolean isNotification;
    private boolean read; // 是否已读

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public static List<Notification> parseNotifications(List<AbstractMobileNotification> notifications) {
        List<Notification> parsedNotifications = new ArrayList<>();
        // Input order is kept. The list itself must not be null, since it is iterated directly;
        // null elements and types other than the three checked fail every instanceof test and are
        // dropped.
        for (AbstractMobileNotification notification : notifications) {
            if (notification instanceof MobileSecretNotification) {
                MobileSecretNotification secretNotification = (MobileSecretNotification) notification;
                parsedNotifications.add(SecretNotification.parseNotification(secretNotification));
            } else if (notification instanceof MobileSurveyNotification) {
                MobileSurveyNotification surveyNotification = (MobileSurveyNotification) notification;
                parsedNotifications.add(SurveyNotification.parse(surveyNotification));
            } else if (notification instanceof MobileCircleChangeNotification) {
                MobileCircleChangeNotification circleChangeNotification = (MobileCircleChangeNotification) notification;
                parsedNotifications.add(CircleChangeNotification.parse(circleChangeNotification));
            }
        }
        return parsedNotifications;
    }

}
