/*
 * Mirrors ChatSession objects into the chat_session table, keyed by session_id, with five fields
 * mapped both ways by getValues and getChatSessionByCursor. Writes upsert: getChatSession checks
 * the id, then save inserts or update rewrites. The list version runs inside one transaction,
 * while updateChatSession catches and logs its failures. getAllChatSessions returns every row,
 * most recently updated first. Most operations also report through ChatSyncManager.logError.
 */
package com.belvinia.mifengapp.mifeng.models.dao.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.AbsDao;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatSessionDao extends AbsDao {

    private static final Logger logger = LoggerFactory.getLogger(ChatSessionDao.class);

    private static final String TABLE = "chat_session";

    private static final String COL_SESSION_ID = "session_id";
    private static final String COL_TYPE = "type";
    private static final String COL_PAGE_FLAG = "page_flag";
    private static final String COL_LAST_UPDATE_TIME = "last_update_time";
    private static final String COL_UNREAD_COUNT = "unread_count";


    public ChatSessionDao(SQLiteDatabase db) {
        super(db);
    }


    /**
     * Must stay column-for-column in step with getChatSessionByCursor; adding a field means
     * changing both, plus the table.
     */
    private ContentValues getValues(ChatSession session){
        ContentValues values = new ContentValues();
        values.put(COL_SESSION_ID, session.getSessionId());
        values.put(COL_TYPE, session.getType());
        values.put(COL_PAGE_FLAG, session.getPageFlag());
        values.put(COL_LAST_UPDATE_TIME, session.getLastUpdateTime());
        values.put(COL_UNREAD_COUNT, session.getUnreadCount());
        return values;
    }

    /**
     * Reads the row at the cursor's current position, so the caller has to have moved onto a row
     * first.
     */
    private ChatSession getChatSessionByCursor(Cursor cursor){
        ChatSession chatSession = new ChatSession();
        chatSession.setSessionId(cursor.getString(cursor.getColumnIndex(COL_SESSION_ID)));
        chatSession.setType(cursor.getInt(cursor.getColumnIndex(COL_TYPE)));
        chatSession.setPageFlag(cursor.getInt(cursor.getColumnIndex(COL_PAGE_FLAG)));
        chatSession.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex(COL_LAST_UPDATE_TIME)));
        chatSession.setUnreadCount(cursor.getLong(cursor.getColumnIndex(COL_UNREAD_COUNT)));
        return chatSession;
    }

    /**
     * Orders by last_update_time descending. An empty table gives an empty list, never null.
     */
    public List<ChatSession> getAllChatSessions(){
        ChatSyncManager.logError("fixKa","获取全部聊天");
        List<ChatSession> chatSessions = new ArrayList<>();

        String sql = getSql("SELECT * FROM ", TABLE, " ORDER BY ", COL_LAST_UPDATE_TIME, " DESC");
        Cursor cursor = db.rawQuery(sql,null);
        while(cursor.moveToNext()){
            chatSessions.add(getChatSessionByCursor(cursor));
        }
        AppUtils.closeCursor(cursor);

        ChatSyncManager.logError("fixKa","共找到"+chatSessions.size()+"个聊天");
        return chatSessions;
    }

    /**
     * All sessions are upserted in one transaction; an exception anywhere rolls back the whole
     * list and propagates.
     */
    public void update(List<ChatSession> chatSessions){

        db.beginTransaction();
        try{
            for (ChatSession session : chatSessions){
                Cursor cursor = getChatSession(session);
                if(cursor.getCount() == 0){
                    save(session);
                }else{
                    cursor.moveToPosition(0);
                    update(session);
                }
                AppUtils.closeCursor(cursor);
            }

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        ChatSyncManager.logError("fixKa","更新了"+chatSessions.size()+"个聊天");
    }

    /**
     * Exceptions are logged instead of thrown, and the trailing log line runs whether or not the
     * write succeeded.
     */
    public void updateChatSession(ChatSession session){
        try{
            Cursor cursor = getChatSession(session);
            if(cursor.getCount() == 0){
                save(session);
            }else{
                cursor.moveToPosition(0);
                update(session);
            }
            AppUtils.closeCursor(cursor);
        }catch (Exception e){
            logger.error(e.toString(),e);
        }

        ChatSyncManager.logError("fixKa","更新了"+session.getSessionId());
    }

    /**
     * A null where clause targets every row in the table. On an exception, 0 is returned and the
     * log entry is written.
     */
    public int deleteChatSessions(){
        int cnt = 0;
        try{
            cnt = db.delete(TABLE, null, null);
        }catch (Exception e){
            logger.error(e.toString(), e);
            ChatSyncManager.logError("fixKa"," 删除全部天");
        }

        return cnt;
    }

    /**
     * A null session id makes argument binding throw IllegalArgumentException, which is caught and
     * returns 0. The ChatSyncManager log line is written only on this failure path.
     */
    public int deleteChatSession(ChatSession session){
        int cnt = 0;
        try{
            cnt = db.delete(TABLE, COL_SESSION_ID + " = ?", new String[]{session.getSessionId()});
        }catch (Exception e){
            logger.error(e.toString(), e);
            ChatSyncManager.logError("fixKa"," 删除了"+session.getSessionId());
        }

        return cnt;
    }

    /**
     * Logs the session id after the insert whether or not insert added a row.
     */
    private void save(ChatSession session){
        db.insert(TABLE, null, getValues(session));
        ChatSyncManager.logError("fixKa"," 插入"+session.getSessionId());
    }

    /**
     * Matches by session_id as a bound parameter; a null id throws during binding.
     */
    private Cursor getChatSession(ChatSession session){
        String sql = getSql("SELECT * FROM ",TABLE, " WHERE ", COL_SESSION_ID, " = ?");
        return db.rawQuery(sql, new String[]{session.getSessionId()});
    }

    /**
     * Rewrites all five columns of the row whose session_id matches, then logs the id.
     */
    private void update(ChatSession session){
        String where = getSql(COL_SESSION_ID, " = ?");
        db.update(TABLE, getValues(session), where, new String[]{String.valueOf(session.getSessionId())});
        ChatSyncManager.logError("fixKa"," 更新"+session.getSessionId());
    }

}
