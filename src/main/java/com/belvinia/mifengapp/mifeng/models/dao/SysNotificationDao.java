/*
 * Stores system notifications in SQLite and reads them back as SysNotification objects. getValues
 * maps an entity to a row and serves both the single replace and the batch update, which wraps
 * many replaces in one transaction. Reading maps each column back by name and turns the stored
 * integer into the read flag. setAllReaded and deleteSysNotifications act on the whole table,
 * since neither passes a where clause.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.entities.SysNotification;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * System notifications (table sys_notification), one row per id; read is stored as 0/1.
 */
public class SysNotificationDao extends AbsDao {

    private static final String TABLE = "sys_notification";

    private static final String COL_ID = "id";
    private static final String COL_TITLE = "title";
    private static final String COL_CONTENT = "content";
    private static final String COL_READ = "read";
    private static final String COL_CREATE_TIME = "create_time";
    private static final String COL_URL = "url";

    public SysNotificationDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Newest first; an empty list when none is stored.
     */
    public List<SysNotification> getAllSysNotifications() {
        List<SysNotification> sysNotifications = new ArrayList<SysNotification>();
        // Sorting by create time descending gives newest first; rows with equal create times come
        // back in no order the query fixes.
        Cursor cursor = db.rawQuery(getSql("SELECT * FROM ", TABLE, " ORDER BY ", COL_CREATE_TIME, " DESC"), null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so their order in the table does not matter; read is
            // true only when the column holds exactly 1, so any other stored value reads as
            // unread.
            sysNotifications.add(new SysNotification(
                    cursor.getString(cursor.getColumnIndex(COL_ID)),
                    cursor.getString(cursor.getColumnIndex(COL_TITLE)),
                    cursor.getString(cursor.getColumnIndex(COL_CONTENT)),
                    cursor.getInt(cursor.getColumnIndex(COL_READ)) == 1,
                    cursor.getLong(cursor.getColumnIndex(COL_CREATE_TIME)),
                    cursor.getString(cursor.getColumnIndex(COL_URL))));
        }
        // Every row has been copied into entities by now, so the returned list no longer needs the
        // cursor.
        AppUtils.closeCursor(cursor);
        return sysNotifications;
    }

    /**
     * Replaces the row of the same id.
     */
    public void updateSysNotification(SysNotification sysNotification) {
        // CONFLICT_REPLACE drops the conflicting row and inserts the new one, so every column is
        // overwritten, not merged, when the id already exists.
        db.insertWithOnConflict(TABLE, null, getValues(sysNotification), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteSysNotifications() {
        db.delete(TABLE, null, null);
    }

    /**
     * Writes every notification in one transaction.
     */
    public void update(List<SysNotification> sysNotifications) {
        // endTransaction rolls the batch back unless setTransactionSuccessful was reached, so a
        // failure on one notification writes none of them.
        db.beginTransaction();
        try {
            for (SysNotification sysNotification : sysNotifications) {
                updateSysNotification(sysNotification);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setAllReaded() {
        ContentValues values = new ContentValues();
        values.put(COL_READ, 1);
        // A null where clause updates every row, so notifications already read are simply set to 1
        // again.
        db.update(TABLE, values, null, null);
    }

    private ContentValues getValues(SysNotification sysNotification) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, sysNotification.getId());
        values.put(COL_TITLE, sysNotification.getTitle());
        values.put(COL_CONTENT, sysNotification.getContent());
        // Stored as 1 or 0 to match the == 1 test used when reading.
        values.put(COL_READ, sysNotification.isRead() ? 1 : 0);
        values.put(COL_CREATE_TIME, sysNotification.getCreateTime());
        values.put(COL_URL, sysNotification.getUrl());
        return values;
    }
}
