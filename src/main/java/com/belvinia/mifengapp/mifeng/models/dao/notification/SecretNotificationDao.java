/*
 * Stores secret notification details in secret_notification, keyed by secret id: like, comment and
 * reply counts plus the logged-in scoped user serialized as JSON. Insert and update share
 * getValues, so both write the same columns. Reading joins the secret and circle tables so that
 * SecretDao.parse can build the full secret from the same cursor row. NotificationDao calls delete
 * before re-inserting during a full replace.
 */
package com.belvinia.mifengapp.mifeng.models.dao.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.dao.secret.SecretDao;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.notification.SecretNotification;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * SecretNotificationDao
 */
public class SecretNotificationDao extends AbsDao {

    private static final String TABLE = "secret_notification";

    private static final String COL_SECRET_ID = "secret_id";
    private static final String COL_NUM_ABOUT_LIKE = "num_about_like";
    private static final String COL_NUM_ABOUT_COMMENT = "num_about_comment";
    private static final String COL_NUM_ABOUT_REPLY = "num_about_reply";
    private static final String COL_LOGIN_SCOPED_USER = "login_scoped_user";

    /**
     * Dereferences getSecret(), so the notification must have its secret set. The scoped user goes
     * through toJson and is read back with fromJson into ScopedUser.
     */
    public static ContentValues getValues(SecretNotification secretNotification) {
        ContentValues values = new ContentValues();
        values.put(COL_SECRET_ID, secretNotification.getSecret().getId());
        values.put(COL_NUM_ABOUT_LIKE, secretNotification.getNumAboutLike());
        values.put(COL_NUM_ABOUT_COMMENT, secretNotification.getNumAboutComment());
        values.put(COL_NUM_ABOUT_REPLY, secretNotification.getNumAboutReply());
        values.put(COL_LOGIN_SCOPED_USER, toJson(secretNotification.getLoginScopedUser()));
        return values;
    }

    public SecretNotificationDao(SQLiteDatabase db) {
        super(db);
    }


    /**
     * 获取密事通知
     *
     * @param secretId 密事ID
     * @return 密事通知
     */
    public SecretNotification getSecretNotification(String secretId) {
        String secretIdCondition = " WHERE sn.secret_id = ?";
        // The inner join means a notification whose secret row is missing yields no row and so
        // returns null. The left join keeps secrets that have no matching circle.
        String sql = "SELECT * FROM secret_notification sn inner join secret s ON sn.secret_id = s.secret_id left join circle c " +
                "ON s.circle_id = c.circle_id" + secretIdCondition;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(secretId)});
        try {
            // With no matching row this returns null, and NotificationDao then leaves the
            // notification out.
            if (!cursor.moveToFirst()) {
                return null;
            }
            int numAboutLike = cursor.getInt(cursor.getColumnIndex(COL_NUM_ABOUT_LIKE));
            int numAboutComment = cursor.getInt(cursor.getColumnIndex(COL_NUM_ABOUT_COMMENT));
            int numAboutReply = cursor.getInt(cursor.getColumnIndex(COL_NUM_ABOUT_REPLY));
            String json = cursor.getString(cursor.getColumnIndex(COL_LOGIN_SCOPED_USER));
            SecretNotification secretNotification = new SecretNotification();
            // SecretDao.parse reads the secret's columns from the same joined row the counts came
            // from.
            secretNotification.setSecret(SecretDao.parse(cursor));
            secretNotification.setNumAboutLike(numAboutLike);
            secretNotification.setNumAboutComment(numAboutComment);
            secretNotification.setNumAboutReply(numAboutReply);
            secretNotification.setLoginScopedUser(fromJson(json, ScopedUser.class));
            return secretNotification;
        } finally {
            // The finally block closes the cursor on both the null return and the normal return.
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * 更新密事通知状态
     *
     * @param secretNotification 密事通知
     */
    public void update(SecretNotification secretNotification) {
        StringBuilder whereArgs = new StringBuilder();
        whereArgs.append(COL_SECRET_ID).append(" = ?");
        // Matches rows by secret id and rewrites every column from getValues, including the secret
        // id itself with the same value.
        db.update(TABLE, getValues(secretNotification), whereArgs.toString(),
                new String[]{String.valueOf(secretNotification.getSecret().getId())});
    }

    public void insert(SecretNotification secretNotification) {
        db.insert(TABLE, null, getValues(secretNotification));
    }

    public void delete() {
        // A null where clause deletes every row in the table.
        db.delete(TABLE, null, null);
    }

}
