/*
 * Keeps an index of notifications in the notification table, one row per notification holding a
 * read flag, a type ordinal and a reference id, and hands the type-specific details to three child
 * DAOs that share the same database. putNotifications replaces everything inside one transaction,
 * writing an index row and then a detail row for each notification. getNotifications walks the
 * index, asks the matching child DAO to rebuild each notification from its reference id, and
 * copies the read flag onto the result. The type is stored as the enum ordinal, so reordering the
 * NotificationType constants would change what existing rows mean.
 */
package com.belvinia.mifengapp.mifeng.models.dao.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.NotificationType;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.Notification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SurveyNotification;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知 Dao
 */
public class NotificationDao extends AbsDao {

    private static final Logger logger = LoggerFactory.getLogger(NotificationDao.class);

    /**
     * The child DAOs are built in the constructor on the same SQLiteDatabase, so their inserts and
     * deletes in putNotifications run inside the transaction opened there.
     */
    private SecretNotificationDao secretNotificationDao;
    private SurveyNotificationDao surveyNotificationDao;
    private CircleChangeNotificationDao circleChangeNotificationDao;

    private static final String TABLE = "notification";
    private static final String COL_READ = "read";
    private static final String COL_NOTIFICATION_TYPE = "notification_type";
    private static final String COL_REF_ID = "ref_id";

    public NotificationDao(SQLiteDatabase db) {
        super(db);

        this.secretNotificationDao = new SecretNotificationDao(db);
        this.surveyNotificationDao = new SurveyNotificationDao(db);
        this.circleChangeNotificationDao = new CircleChangeNotificationDao(db);
    }

    /**
     * 获取全部通知
     *
     * @return 全部通知
     */
    public List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        String sql = getSql("SELECT * FROM ", TABLE);
        // The index query and every child lookup share this one transaction, which is marked
        // successful only when the whole loop finishes.
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                boolean read = cursor.getInt(cursor.getColumnIndex(COL_READ)) == 1;
                // The stored ordinal indexes straight into values(); an ordinal outside the enum
                // throws, and the catch below then returns the notifications gathered so far.
                NotificationType notificationType = NotificationType.values()[cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION_TYPE))];
                String refId = cursor.getString(cursor.getColumnIndex(COL_REF_ID));
                // Stays null when no branch matches or the child DAO finds no detail row, and such
                // a row is then dropped at the null check below.
                Notification notification = null;
                if (notificationType == NotificationType.SECRET) {
                    notification = secretNotificationDao.getSecretNotification(refId);
                } else if (notificationType == NotificationType.SURVEY) {
                    notification = surveyNotificationDao.getNotification(refId);
                } else if (notificationType == NotificationType.CIRCLE_CHANGE) {
                    notification = circleChangeNotificationDao.getNotification(refId);
                } else if (notificationType == NotificationType.POLL) {
                    // POLL rows are skipped before the read flag is applied and are never
                    // returned.
                    continue;
                }
                if (notification != null) {
                    notification.setRead(read);
                    notifications.add(notification);
                }
            }
            AppUtils.closeCursor(cursor);
            db.setTransactionSuccessful();
            return notifications;
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return notifications;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按ID来删除消息
     *
     * @param notificationType 通知的类型
     * @param refId            该通知所关联的对象
     * @return 删除的条目
     */
    public int deleteNotificationByRefId(NotificationType notificationType, String refId) {
        int c = 0;
        try {
            // Matching on both the reference id and the type ordinal leaves rows of another type
            // that share the same id untouched. The result is the number of rows deleted, or 0
            // when the delete throws.
            c = db.delete(TABLE, COL_REF_ID + " = ? AND " + COL_NOTIFICATION_TYPE + " = ?",
                    new String[]{refId, String.valueOf(notificationType.ordinal())});
        } catch (Exception ex) {
            logger.error(ex.toString(), ex);
        }
        return c;
    }

    /**
     * 更新通知
     *
     * @param notification 通知
     */
    public void updateNotification(Notification notification) {
        // Only secret notifications have an update path, and it writes only to the secret detail
        // table; other kinds are ignored.
        if (notification instanceof SecretNotification) {
            secretNotificationDao.update((SecretNotification) notification);
        }
    }

    /**
     * 保存通知
     *
     * @param notifications 通知列表
     */
    public void putNotifications(List<Notification> notifications) {
        db.beginTransaction();
        try {
            // 删除全部通知
            db.execSQL("DELETE FROM " + TABLE);
            secretNotificationDao.delete();
            surveyNotificationDao.delete();
            circleChangeNotificationDao.delete();

            // 添加获取的通知
            for (Notification notification : notifications) {
                // getValues casts any notification that is neither a survey nor a circle change to
                // SecretNotification. Another subclass therefore throws, and the whole
                // replacement, including the deletes above, is rolled back.
                db.insert(TABLE, null, getValues(notification));
                if (notification instanceof SecretNotification) {
                    secretNotificationDao.insert((SecretNotification) notification);
                } else if (notification instanceof SurveyNotification) {
                    surveyNotificationDao.insert((SurveyNotification) notification);
                } else if (notification instanceof CircleChangeNotification) {
                    circleChangeNotificationDao.insert((CircleChangeNotification) notification);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Because setTransactionSuccessful was not reached, endTransaction rolls everything
            // back and the previous notifications remain. The error is only logged.
            logger.error(e.toString(), e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据不同的通知类型获取对应的 ContentValues
     *
     * @param notification 通知
     * @return ContentValues
     */
    private ContentValues getValues(Notification notification) {
        ContentValues values = new ContentValues();
        // SQLite stores the Boolean as 1 or 0, which matches the == 1 check in getNotifications.
        values.put(COL_READ, notification.isRead());
        String refId;
        NotificationType notificationType;
        // The reference id is the key each child DAO looks up by: the survey id for surveys, the
        // circle id for circle changes, and the secret id otherwise.
        if (notification instanceof SurveyNotification) {
            refId = ((SurveyNotification) notification).getSurvey().getId();
            notificationType = NotificationType.SURVEY;
        } else if (notification instanceof CircleChangeNotification) {
            refId = ((CircleChangeNotification) notification).getCircleId();
            notificationType = NotificationType.CIRCLE_CHANGE;
        } else {
            refId = ((SecretNotification) notification).getSecret().getId();
            notificationType = NotificationType.SECRET;
        }
        values.put(COL_NOTIFICATION_TYPE, notificationType.ordinal());
        values.put(COL_REF_ID, refId);
        return values;
    }

}
