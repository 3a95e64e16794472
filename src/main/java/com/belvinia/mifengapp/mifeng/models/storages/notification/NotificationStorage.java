/*
 * Holds notifications in a list cached from NotificationDao and writes changes through to it, also
 * storing the secrets carried by secret notifications with SecretDao. Removals and updates search
 * only the cached list, match entries by the id of their secret or survey, stop at the first match
 * and fire one change notice. The unread count is only a field kept in memory here.
 */
package com.belvinia.mifengapp.mifeng.models.storages.notification;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.notification.NotificationDao;
import com.belvinia.mifengapp.mifeng.models.dao.secret.SecretDao;
import com.belvinia.mifengapp.mifeng.models.entities.NotificationType;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;

import java.util.ArrayList;
import java.util.List;

public class NotificationStorage extends BaseStorage {
    private List<Notification> cachedNotifications = new ArrayList<Notification>();
    private NotificationDao notificationDao;
    private SecretDao secretDao;
    private int unReadCount;

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public NotificationStorage(SQLiteDatabase db) {
        notificationDao = new NotificationDao(db);
        secretDao = new SecretDao(db);
    }

    public List<Notification> getNotifications() {
        // An empty cache counts as not loaded, so when the table has no rows the DAO is queried on
        // every call; the returned list is the cache itself.
        if (cachedNotifications.isEmpty()) {
            cachedNotifications = notificationDao.getNotifications();
        }
        return cachedNotifications;
    }

    public void putNotifications(List<Notification> newList) {
        // The caller's list becomes the cache, so later changes to it show up here.
        cachedNotifications = newList;
        notificationDao.putNotifications(cachedNotifications);
        List<Secret> secrets = new ArrayList<Secret>();
        for (Notification n : cachedNotifications) {
            if (n instanceof SecretNotification) {
                SecretNotification sn = (SecretNotification) n;
                secrets.add(sn.getSecret());
            }
        }
        // Only secret notifications add a Secret, so a list without any passes an empty list.
        secretDao.create(secrets);
        notifyDataChanged(ChangeType.BATCH_UPDATE, null);
    }

    public boolean removeNotificationBySecretId(String secretId) {
        // Searches the cache only; if nothing has filled it yet, false is returned without
        // touching the table.
        if (!cachedNotifications.isEmpty()) {
            for (Notification n : cachedNotifications) {
                if (n instanceof SecretNotification) {
                    SecretNotification sn = (SecretNotification) n;
                    if (sn.getSecret().getId().equals(secretId)) {
                        // Returning right after the remove ends the for-each before it can throw
                        // ConcurrentModificationException.
                        cachedNotifications.remove(sn);
                        notificationDao.deleteNotificationByRefId(NotificationType.SECRET, secretId);
                        notifyDataChanged(ChangeType.DELETE, secretId);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public boolean removeNotificationBySurveyId(String surveyId) {
        if (!cachedNotifications.isEmpty()) {
            for (Notification n : cachedNotifications) {
                if (n instanceof SurveyNotification) {
                    SurveyNotification sn = (SurveyNotification) n;
                    if (sn.getSurvey().getId().equals(surveyId)) {
                        cachedNotifications.remove(sn);
                        notificationDao.deleteNotificationByRefId(NotificationType.SURVEY, surveyId);
                        notifyDataChanged(ChangeType.DELETE, surveyId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean updateNotificationWithSecret(Secret secret, boolean read) {
        if (!cachedNotifications.isEmpty()) {
            for (Notification n : cachedNotifications) {
                if (n instanceof SecretNotification) {
                    SecretNotification sn = (SecretNotification) n;
                    if (secret.getId().equals(sn.getSecret().getId())) {
                        sn.setRead(read);
                        // When the caller passes a different Secret instance, only its subscribed
                        // state is copied into the cached one.
                        if(sn.getSecret() != secret) {
                            sn.getSecret().setSubscribed(secret.isSubscribed());
                        }

                        // Marking the notification clears the comment and like counters and the
                        // new-comment list before saving.
                        sn.setNumAboutComment(0);
                        sn.setNumAboutLike(0);
                        sn.setNewComments(null);
                        notificationDao.updateNotification(n);
                        notifyDataChanged(ChangeType.UPDATE, sn.getSecret().getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean updateNotification(Notification notification) {
        if (!cachedNotifications.isEmpty()) {
            for (Notification n : cachedNotifications) {
                // Only secret notifications are matched, so any other kind returns false.
                if (n instanceof SecretNotification && notification instanceof SecretNotification) {
                    SecretNotification sn = (SecretNotification) n;
                    SecretNotification sn1 = (SecretNotification) notification;
                    if (sn.getSecret().getId().equals(sn1.getSecret().getId())) {
                        // The database receives the passed notification and its secret, while the
                        // cached entry found above stays the same object.
                        notificationDao.updateNotification(sn1);
                        secretDao.createOrUpdate(sn1.getSecret());
                        notifyDataChanged(ChangeType.UPDATE, sn1.getSecret().getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
