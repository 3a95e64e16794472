/*
 * Persists ChatMessage objects in the chat_message table, one row per uniseq. Each row holds
 * scalar columns plus JSON columns for the message item and the scoped user. The save methods
 * stamp the chat id onto each message, then upsert it: getByMessage checks existence by uniseq,
 * then save inserts or update rewrites. Deletes target a uniseq, a chat older than a time, or a
 * chat plus msgId, and the chat-based ones keep rows whose stored status is 2.
 * queryMessageByChatId pages back through one chat's messages and returns them oldest first.
 */
package com.belvinia.mifengapp.mifeng.models.dao.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgItemBase;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageDao extends AbsDao {

    private static final Logger logger = LoggerFactory.getLogger(ChatMessageDao.class);


    private static final String TABLE = "chat_message";

    private static final String COL_UNISEQ = "uniseq";
    private static final String COL_MSG_ID = "msg_id";
    private static final String COL_LOCAL_ID = "local_id";
    private static final String COL_CHAT_ID = "chat_id";
    private static final String COL_TIME = "msg_time";
    private static final String COL_STATUS = "status";
    private static final String COL_TYPE = "type";
    private static final String COL_SCOPE_USER = "scope_user";
    private static final String COL_EXTRA = "extra";
    private static final String COL_FROM_LOGIN_USER = "from_login_user";
    private static final String COL_LIKED_BY_CUR_USER = "liked_by_cur_user";
    private static final String COL_LIKED_COUNT = "liked_count";
    private static final String COL_VIP = "vip";

    public ChatMessageDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Every message gets chatId before the batch upsert, overwriting whatever chat id it already
     * carried.
     */
    public void saveChatMessages(String chatId, List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            message.setChatId(chatId);
        }
        updateChatMessages(messages);
    }

    /**
     * 保存单条消息
     */
    public void saveChatMessage(String chatId, ChatMessage message){
        // Same as the list version but for one message; failures are only logged (see
        // updateChatMessage).
        message.setChatId(chatId);
        updateChatMessage(message);
    }

    /**
     * Deletes by uniseq only. Any exception is logged and 0 is returned, so the caller cannot tell
     * a failure from a missing row.
     */
    public int deleteMessage(ChatMessage message) {
        int cnt = 0;
        try {
            cnt = db.delete(TABLE, COL_UNISEQ + " = ?", new String[]{String.valueOf(message.getUniSeq())});
        }catch (Exception e){
            logger.error(e.toString(), e);
        }
        return cnt;
    }

    /**
     * Removes the chat's rows with msg_time strictly below time, except those with stored status
     * 2. A null chatId skips the delete and returns 0.
     */
    public int deleteChatMessagesByChatIdBeforeTime(String chatId, long time) {
        int cnt = 0;
        try {
            if (chatId != null) {
                cnt = db.delete(TABLE, COL_CHAT_ID + " = ? AND " + COL_TIME + " < ? AND " + COL_STATUS + " <> ?",
                        new String[]{chatId, String.valueOf(time), String.valueOf(2)});
            }
        }catch (Exception e){
            logger.error(e.toString(), e);
        }
        return cnt;
    }

    /**
     * There is no null check here. A null chatId makes Android's argument binding throw
     * IllegalArgumentException, which is caught, so the method returns 0.
     */
    public int deleteMessagesByChatId(String chatId) {
        int cnt = 0;
        try {
            cnt = db.delete(TABLE, COL_CHAT_ID + " = ? AND " + COL_STATUS + " <> ?",
                    new String[]{chatId, String.valueOf(2)});
        }catch (Exception e){
            logger.error(e.toString(), e);
        }
        return cnt;
    }

    /**
     * 删除消息, 根据chatId和msgId来删
     */
    public int deleteMessagesByChatId(String chatId, String msgId) {
        // Narrows the chat-and-status filter to one msg_id; rows with status 2 survive even when
        // the msgId matches.
        int cnt = 0;
        try {
            cnt = db.delete(TABLE, COL_CHAT_ID + " = ? AND " + COL_STATUS + " <> ? AND " + COL_MSG_ID + " = ?",
                    new String[]{chatId, String.valueOf(2), msgId});
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        return cnt;
    }

    /**
     * Batch upsert in one transaction. Unlike updateChatMessage, exceptions propagate, and they
     * roll back every message in the list.
     */
    public void updateChatMessages(List<ChatMessage> messages) {

        db.beginTransaction();
        try {
            for (ChatMessage message : messages) {
                Cursor cursor = null;
                try {
                    // Existence is decided by uniseq alone, regardless of chat.
                    cursor = getByMessage(db, message);
                    if (cursor.getCount() == 0) {
                        save(db, message);
                    } else {
                        cursor.moveToPosition(0);
                        // update also requires chat_id to match. If a row has the same uniseq
                        // under another chat, zero rows change and no insert happens either.
                        update(db, message);
                    }
                } finally {
                    AppUtils.closeCursor(cursor);
                }

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single upsert. Exceptions are caught and logged, so a failed write is silent to the caller.
     */
    public void updateChatMessage(ChatMessage message){
        Cursor cursor = null;
        try {
            cursor = getByMessage(db, message);
            if(cursor.getCount() == 0){
                save(db, message);
            }else{
                cursor.moveToPosition(0);
                update(db, message);
            }
        }catch (Exception e){
            logger.error(e.toString(), e);
        }finally {
            AppUtils.closeCursor(cursor);
        }
    }


    private ContentValues getValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put(COL_UNISEQ, message.getUniSeq());
        values.put(COL_MSG_ID, message.getMsgId());
        values.put(COL_LOCAL_ID, message.getLocalId());
        values.put(COL_CHAT_ID, message.getChatId());
        values.put(COL_TIME, message.getTime());
        // Stored status is collapsed to two values: 0 stays 0 and any other value (for example 1
        // or -1) becomes 2. A query for status 1 therefore never matches.
        values.put(COL_STATUS, message.getStatus() == 0 ? 0 : 2);
        values.put(COL_TYPE, message.getType());
        // The extra column holds the message item as JSON. parse reads this column twice: raw into
        // setExtra and deserialized into setChatMsgItem.
        values.put(COL_EXTRA, toJson(message.getChatMsgItem()));
        // Boolean values in ContentValues are written to SQLite as 1 or 0, which is why parse
        // tests each flag with == 1.
        values.put(COL_FROM_LOGIN_USER, message.isFromLoginUser());
        values.put(COL_SCOPE_USER, toJson(message.getUser()));
        values.put(COL_LIKED_BY_CUR_USER, message.isLikedByCurUser());
        values.put(COL_LIKED_COUNT, message.getLikedCount());
        values.put(COL_VIP, message.isVip());

        return values;
    }

    /**
     * Reads the row at the cursor's current position; the caller must already have moved onto a
     * row. A null cursor yields null.
     */
    private ChatMessage parse(Cursor cursor) {
        if (cursor == null)
            return null;

        ChatMessage message = new ChatMessage();
        message.setUniSeq(cursor.getLong(cursor.getColumnIndex(COL_UNISEQ)));
        message.setMsgId(cursor.getString(cursor.getColumnIndex(COL_MSG_ID)));
        message.setLocalId(cursor.getString(cursor.getColumnIndex(COL_LOCAL_ID)));
        message.setChatId(cursor.getString(cursor.getColumnIndex(COL_CHAT_ID)));
        message.setTime(cursor.getLong(cursor.getColumnIndex(COL_TIME)));
        message.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        message.setType(cursor.getInt(cursor.getColumnIndex(COL_TYPE)));
        message.setExtra(cursor.getString(cursor.getColumnIndex(COL_EXTRA)));
        message.setFromLoginUser(cursor.getInt(cursor.getColumnIndex(COL_FROM_LOGIN_USER)) == 1);
        message.setUser(fromJson(cursor.getString(cursor.getColumnIndex(COL_SCOPE_USER)), ScopedUser.class));
        message.setChatMsgItem(fromJson(cursor.getString(cursor.getColumnIndex(COL_EXTRA)), ChatMsgItemBase.class));
        message.setLikedCount(cursor.getInt(cursor.getColumnIndex(COL_LIKED_COUNT)));
        message.setVip(cursor.getInt(cursor.getColumnIndex(COL_VIP)) == 1);
        message.setLikedByCurUser(cursor.getInt(cursor.getColumnIndex(COL_LIKED_BY_CUR_USER)) == 1);
        return message;
    }

    private void save(SQLiteDatabase db, ChatMessage message) {
        db.insert(TABLE, null, getValues(message));
    }

    /**
     * uniseq is a number appended straight into the SQL, so no selection arguments are passed.
     */
    private Cursor getByMessage(SQLiteDatabase db, ChatMessage message) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append(TABLE);
        sb.append(" WHERE ").append(COL_UNISEQ).append(" = ").append(message.getUniSeq());
        return db.rawQuery(sb.toString(), null);
    }

    /**
     * The WHERE clause needs both uniseq and chat_id to match; chat_id is bound as a parameter.
     */
    private void update(SQLiteDatabase db, ChatMessage message) {
        StringBuilder sb = new StringBuilder();
        sb.append(COL_UNISEQ).append(" = ").append(message.getUniSeq());
        sb.append(" AND ");
        sb.append(COL_CHAT_ID).append(" = ?");
        db.update(TABLE, getValues(message), sb.toString(), new String[]{String.valueOf(message.getChatId())});
    }

    /**
     * Returns up to count rows of the chat whose stored status equals status. When time > 0, only
     * rows strictly older than time are included; when time <= 0, there is no time bound. For
     * example, count 20 and time 5000 give the 20 newest messages before 5000. In SQLite, count 0
     * yields an empty list and a negative count means no limit.
     */
    public List<ChatMessage> queryMessageByChatId(String chatId, int count, long time, int status) {
        List<ChatMessage> messages = new ArrayList<>();

        ChatMessage msg = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ");
        sb.append(TABLE);
        sb.append(" WHERE ").append(COL_CHAT_ID).append(" = ?");
        sb.append(" AND ").append(COL_STATUS).append(" = ").append(status);

        if (time > 0)
            sb.append(" AND ").append(COL_TIME).append(" < ").append(time);

        // Descending order makes LIMIT keep the newest rows of the page.
        sb.append(" ORDER BY ").append(COL_TIME).append(" DESC").append(" limit ").append(String.valueOf(count));

        Cursor cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(chatId)});
        while (cursor.moveToNext()) {
            msg = parse(cursor);
            // Inserting at index 0 reverses the descending cursor order. Rows times 900, 800, 700
            // become the list 700, 800, 900.
            if (msg != null)
                messages.add(0, msg);
        }
        AppUtils.closeCursor(cursor);

        return messages;
    }
}
