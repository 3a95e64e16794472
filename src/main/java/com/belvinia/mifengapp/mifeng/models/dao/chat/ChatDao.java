/*
 * Stores each ChatBase as one row of the chat table, keyed by its chat id, with the whole object
 * held as JSON in the extra column. Every write is an upsert: getByChatId looks the id up, then
 * save inserts a new row or update rewrites the existing one. The list version runs all upserts in
 * one transaction. queryChatByChatId reads the extra column back through fromJson.
 */
package com.belvinia.mifengapp.mifeng.models.dao.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatBase;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.List;

public class ChatDao extends AbsDao {
    private static final String TABLE = "chat";

    private static final String COL_ID = "id";
    private static final String COL_EXTRA = "extra";


    public ChatDao(SQLiteDatabase db) {
        super(db);
    }


    /**
     * All upserts share one transaction. If any step throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back every row of the batch. The logged count is the list size, not
     * the number of rows actually changed.
     */
    public void updateChats(List<? extends ChatBase> chats) {

        db.beginTransaction();
        try {
            for (ChatBase chat : chats) {
                Cursor cursor = getByChatId(chat.getChatId());
                if (cursor.getCount() == 0) {
                    save(chat);
                } else {
                    cursor.moveToPosition(0);
                    update(chat);
                }
                AppUtils.closeCursor(cursor);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        ChatSyncManager.logError("fixKa", " 更新了  "+chats.size()+"个chat");

    }

    /**
     * Single upsert with no explicit transaction. The finally block closes the cursor even when
     * save or update throws.
     */
    public void updateChat(ChatBase chat) {
        Cursor cursor = null;
        try {
            cursor = getByChatId(chat.getChatId());
            if (cursor.getCount() == 0) {
                save(chat);
            } else {
                cursor.moveToPosition(0);
                update(chat);
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }

        ChatSyncManager.logError("fixKa", " 更新 chat "+chat.getChatId());
    }

    /**
     * Deletes only when a row with the chat's id exists; for an unknown id nothing happens.
     */
    public void deleteChat(ChatBase chat){
        Cursor cursor = null;
        try {
            cursor = getByChatId(chat.getChatId());
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                delete(chat);
            }
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public ChatBase queryChatByChatId(String chatId){
        return queryByChatId(chatId);
    }

    /**
     * Only the first matching row is read. If no row has the id, the method returns null rather
     * than throwing.
     */
    private ChatBase queryByChatId(String chatId) {
        ChatBase chat = null;
        Cursor cursor = getByChatId(chatId);
        if (cursor.moveToNext()) {
            String extra = cursor.getString(cursor.getColumnIndex(COL_EXTRA));
            chat = fromJson(extra, ChatBase.class);
        }
        AppUtils.closeCursor(cursor);

        return chat;
    }

    /**
     * The id column takes getChatId() and the extra column takes toJson(item). The same object is
     * both the lookup key and the stored payload.
     */
    private ContentValues getValues(ChatBase item) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, item.getChatId());
        values.put(COL_EXTRA, toJson(item));
        return values;
    }

    private void save(ChatBase chat) {
        db.insert(TABLE, null, getValues(chat));
    }

    private Cursor getByChatId(String chatId) {
        String sql = getSql("SELECT * FROM ", TABLE, " WHERE ", COL_ID, " = ?");
        // String.valueOf turns a null id into the text "null", so a null chat id matches only a
        // row whose id is literally "null".
        return db.rawQuery(sql, new String[]{String.valueOf(chatId)});
    }

    /**
     * Matches by id alone and rewrites both columns, replacing the stored JSON completely.
     */
    private void update(ChatBase chat) {
        String where = getSql(COL_ID, " = ?");
        db.update(TABLE, getValues(chat), where, new String[]{String.valueOf(chat.getChatId())});
    }

    private void delete(ChatBase chat){
        String where = getSql(COL_ID, " = ?");
        db.delete(TABLE, where, new String[]{String.valueOf(chat.getChatId())});
    }

}
