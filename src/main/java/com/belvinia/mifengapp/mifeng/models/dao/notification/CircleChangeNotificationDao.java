/*
 * Keeps, per circle, a list of message strings in SQLite, the list held as JSON in one text
 * column. insert turns the list into JSON with toJson and writes or replaces the circle's row,
 * getNotification reads it back through fromJson, and delete empties the whole table.
 */
package com.belvinia.mifengapp.mifeng.models.dao.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.notification.CircleChangeNotification;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

/**
 * CircleChangeNotificationDao: one row per circle, its messages as JSON.
 */
public class CircleChangeNotificationDao extends AbsDao {

    private static final String TABLE = "circle_change_notification";

    private static final String COL_CIRCLE_ID = "circle_id";
    private static final String COL_MESSAGES = "messages";

    public CircleChangeNotificationDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Null when no row has this circle id.
     */
    public CircleChangeNotification getNotification(String circleId) {
        CircleChangeNotification notification = null;
        String sql = "SELECT * FROM " + TABLE + " WHERE " + COL_CIRCLE_ID + " = ?";
        // The circle id is bound as an argument rather than pasted into the SQL; String.valueOf
        // turns a null id into the text "null".
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(circleId)});
        if (cursor.moveToFirst()) {
            notification = new CircleChangeNotification();
            notification.setCircleId(cursor.getString(cursor.getColumnIndex(COL_CIRCLE_ID)));
            // The anonymous TypeReference subclass keeps the generic type List<String> at runtime,
            // so the JSON array comes back as a list of strings.
            List<String> messages = fromJson(cursor.getString(cursor.getColumnIndex(COL_MESSAGES)),
                    new TypeReference<List<String>>() {
                    });
            notification.setMessages(messages);
        }
        AppUtils.closeCursor(cursor);
        return notification;
    }

    public void delete() {
        db.delete(TABLE, null, null);
    }

    /**
     * Replaces the row of the same circle.
     */
    public void insert(CircleChangeNotification notification) {
        // When a row for the circle exists it is replaced whole, so the stored message list
        // becomes exactly the given one, not a merge with earlier messages.
        db.insertWithOnConflict(TABLE, null, getValues(notification), SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues getValues(CircleChangeNotification notification) {
        ContentValues values = new ContentValues();
        values.put(COL_CIRCLE_ID, notification.getCircleId());
        values.put(COL_MESSAGES, toJson(notification.getMessages()));
        return values;
    }
}
