/*
 * Keeps chat sessions in an in-memory list, loaded from ChatSessionDao when constructed but not
 * sorted there, and writes each change through to the DAO before notifying listeners. Each session
 * has a bitmask page flag, so one session can sit on several pages; saving, removing and filtering
 * by page work on those bits. Most changes re-sort the list newest first by last update time,
 * which also fires a batch notice. Unread counts of member sessions and of the knock or
 * group-application aggregate session are kept in step as counts change or sessions are removed.
 */
package com.belvinia.mifengapp.mifeng.models.storages.chat;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.chat.ChatSessionDao;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatSession;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.services2.ChatSyncManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChatSessionStorage extends BaseStorage {
    private List<ChatSession> chatSessions;
    private ChatSessionDao chatSessionDao;

    private ChatSessionComparator chatSessioncomparator;

    public ChatSessionStorage(SQLiteDatabase db) {
        chatSessionDao = new ChatSessionDao(db);

        chatSessioncomparator = new ChatSessionComparator();
        chatSessions = chatSessionDao.getAllChatSessions();
    }

    private void sortAllChatSessions() {
        Collections.sort(chatSessions, chatSessioncomparator);
        notifyDataChanged(ChangeType.BATCH_UPDATE, null);
    }

    public boolean isEmpty() {
        return AppUtils.isNullOrEmpty(chatSessions);
    }

    /**
     * pageFlag is tested as a bit. The returned list is new, but it holds the cached session
     * objects, so changes to them change the cache.
     */
    public List<ChatSession> getChatSessions(int pageFlag) {
        List<ChatSession> sessions = new ArrayList<ChatSession>();
        for (ChatSession s : chatSessions) {
            if (AppUtils.hasFlag(s.getPageFlag(), pageFlag)) {
                sessions.add(s);
            }
        }
        return sessions;
    }

    public ChatSession getChatSessionById(String sessionId) {
        // A null id skips the scan and yields null; otherwise the first session matched by the
        // null-safe StringUtils.equals is returned.
        if (sessionId != null) {
            for (ChatSession s : chatSessions) {
                if (StringUtils.equals(s.getSessionId(), sessionId)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the sessions of page type with recentSessions but keeps sessions that also belong
     * to other pages.
     */
    public void saveChatSessions(int type, List<ChatSession> recentSessions) {
        List<ChatSession> keptSessions = new ArrayList<ChatSession>();
        // A session whose flag is exactly type is on no other page and is dropped; any other loses
        // the type bits and is kept, e.g. with type 1 a session flagged 1 is dropped and one
        // flagged 3 is kept as 2.
        for (ChatSession s : chatSessions) {
            if (s.getPageFlag() != type) {
                int pageFlag = s.getPageFlag();
                pageFlag = pageFlag & ~type;
                s.setPageFlag(pageFlag);
                keptSessions.add(s);
            }
        }
        // A recent session sharing an id with a kept one takes over its remaining bits, e.g.
        // recent 1 plus kept 2 gives 3, and the kept copy is dropped so each id is stored once.
        for(ChatSession s : recentSessions) {
            for(ChatSession session : keptSessions) {
                if(StringUtils.equals(s.getSessionId(), session.getSessionId())) {
                    int pageFlag = s.getPageFlag();
                    pageFlag |= session.getPageFlag();
                    s.setPageFlag(pageFlag);
                    keptSessions.remove(session);
                    // Breaking right after the remove leaves the inner for-each before it can
                    // throw ConcurrentModificationException.
                    break;
                }
            }
        }
        // The caller's recent objects become the cached ones, ahead of the kept ones until the
        // sort below.
        chatSessions.clear();
        chatSessions.addAll(recentSessions);
        chatSessions.addAll(keptSessions);

        // The table is emptied and rewritten from the merged list, so it matches the cache.
        chatSessionDao.deleteChatSessions();
        chatSessionDao.update(chatSessions);
        sortAllChatSessions();
    }

    /**
     * Makes the given object the cached session for its id, replacing any other instance; a null
     * id never matches, so such a session is always added.
     */
    public void updateChatSession(ChatSession session) {
        ChatSession cachedSession = getChatSessionById(session.getSessionId());

        if (cachedSession == null) {
            chatSessions.add(session);

        } else if (cachedSession != session) {
            chatSessions.remove(cachedSession);
            chatSessions.add(session);
        }
        chatSessionDao.updateChatSession(session);

        sortAllChatSessions();
    }

    public void removeChatSessionById(String sessionId) {
        ChatSession session = getChatSessionById(sessionId);
        if (session != null) {
            chatSessions.remove(session);
            chatSessionDao.deleteChatSession(session);
            notifyDataChanged(ChangeType.DELETE, session.getSessionId());

            // Removing an unread nearby-knock session takes its count off the knock aggregate,
            // clamped at zero: 5 minus 3 gives 2, 5 minus 7 gives 0.
            if (session.getUnreadCount() > 0 && AppUtils.hasFlag(session.getPageFlag(), ChatSession.PageFlags.NEARBY_KNOCK)) {
                ChatSession knockSession = getChatSessionById(ChatSession.SessionId.KNOCK);
                if (knockSession != null) {
                    long unreadCount = knockSession.getUnreadCount() - session.getUnreadCount();
                    updateChatSessionUnreadCount(knockSession.getSessionId(), Math.max(0, unreadCount));
                    notifyDataChanged(ChangeType.UPDATE, knockSession.getSessionId());
                }
            }
        }
    }

    /**
     * Sessions flagged only with pageFlag are deleted from cache and table; those also on other
     * pages just lose these bits, e.g. with pageFlag 1 a session flagged 3 is kept as 2. One batch
     * notice fires even when nothing matched.
     */
    public void removeChatSessionByPageFlag(int pageFlag) {
        ChatSyncManager.logError("fixKa", "removeChatSessionByPageFlag");
        Iterator<ChatSession> iterator = chatSessions.iterator();
        while (iterator.hasNext()) {
            ChatSession session = iterator.next();
            if (AppUtils.hasFlag(session.getPageFlag(), pageFlag)) {
                if(session.getPageFlag() == pageFlag) {
                    iterator.remove();
                    chatSessionDao.deleteChatSession(session);
                }else {
                    session.setPageFlag(session.getPageFlag() & ~pageFlag);
                    chatSessionDao.updateChatSession(session);
                }
            }
        }
        notifyDataChanged(ChangeType.BATCH_UPDATE, null);
    }

    public void setNearbyKnockChatSessionAllRead() {
        ChatSyncManager.logError("fixKa", "setNearbyKnockChatSessionAllRead");
        List<ChatSession> sessions = getChatSessions(ChatSession.PageFlags.NEARBY_KNOCK);
        for (ChatSession s : sessions) {
            // Members are zeroed directly, not through updateChatSessionUnreadCount, so the
            // aggregate is not adjusted per session and is set to zero once afterwards.
            s.setUnreadCount(0);
        }
        chatSessionDao.update(sessions);
        updateChatSessionUnreadCount(ChatSession.SessionId.KNOCK, 0);
        notifyDataChanged(ChangeType.BATCH_UPDATE, null);
    }

    public void updateChatSessionUnreadCount(String sessionId, long unreadCount) {
        ChatSyncManager.logError("fixKa", "updateChatSessionUnreadCount");
        ChatSession session = getChatSessionById(sessionId);
        if (session != null) {
            if (session.getUnreadCount() != unreadCount) {
                // countOffset is old minus new: old 5 and new 2 lower a knock total of 10 to 7,
                // while old 2 and new 5 raise it to 13; negative results are clamped to 0.
                long countOffset = session.getUnreadCount() - unreadCount;
                session.setUnreadCount(unreadCount);
                chatSessionDao.updateChatSession(session);

                // keep the aggregate knock (8) or group application (4) session in sync
                ChatSession aggregateSession = null;
                // Nearby knock is tested first, so a session with both flags adjusts only the
                // knock aggregate.
                if (AppUtils.hasFlag(session.getPageFlag(), ChatSession.PageFlags.NEARBY_KNOCK)) {
                    aggregateSession = getChatSessionById(ChatSession.SessionId.KNOCK);
                }else if(AppUtils.hasFlag(session.getPageFlag(), ChatSession.PageFlags.GROUP_APPLICATION)) {
                    aggregateSession = getChatSessionById(ChatSession.SessionId.GROUP_APPLICATION);
                }
                if (aggregateSession != null) {
                    aggregateSession.setUnreadCount(Math.max(0, aggregateSession.getUnreadCount() - countOffset));
                    // This persists and re-sorts, firing a batch notice before the per-session
                    // notice below.
                    updateChatSession(aggregateSession);
                }

                notifyDataChanged(ChangeType.UPDATE, session.getSessionId());
            }
        }
    }

    /**
     * With saveToDb false only the cached value changes, but the list is still re-sorted and
     * listeners notified; an unknown id does nothing.
     */
    public void updateChatSessionLastUpdateTime(String sessionId, long lastUpdateTime, boolean saveToDb) {
        ChatSyncManager.logError("fixKa", "updateChatSessionLastUpdateTime");
        ChatSession session = getChatSessionById(sessionId);
        if (session != null) {
            session.setLastUpdateTime(lastUpdateTime);
            if (saveToDb) {
                chatSessionDao.updateChatSession(session);
            }
            sortAllChatSessions();
        }
    }

    public class ChatSessionComparator implements Comparator<ChatSession> {
        @Override
        public int compare(ChatSession session1, ChatSession session2) {
            // Reversing the subtraction puts later times first; equal times return 0, and since
            // Collections.sort is stable those sessions keep their relative order.
            long result = session2.getLastUpdateTime() - session1.getLastUpdateTime();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
