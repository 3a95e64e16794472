/*
 * Describes one entry in the chat session list: its id, kind, page flag, last update time in
 * milliseconds, unread count, and the ordering values topLevel, topTime and orderTime. An instance
 * comes from the no-argument constructor plus setters, from Builder, or from genChatSessionByChat.
 * The nested classes hold the int codes for type and pageFlag, and fixed ids for sessions that do
 * not come from a chat. Nothing validates the values, so any int or id is stored as given.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import java.util.Date;

public class ChatSession {

    /**
     * 聊天会话id
     */
    private String sessionId;

    /**
     * {@link ChatSessionType} 中常量
     */
    private int type;

    /**
     * {@link PageFlags} 中常量
     */
    private int pageFlag = 1;

    /**
     * chat latest update time, in ms
     */
    private long lastUpdateTime;

    /**
     * 未读的消息数量
     */
    private long unreadCount;

    /**
     * topLevel, topTime and orderTime are public and also have accessors. Being object types, they
     * stay null unless set, so unboxing topLevel or topTime to a primitive throws on a session
     * that never received them.
     */
    public Integer topLevel;

    public Long topTime;

    public Date orderTime;

    /**
     * Copies each builder value. orderTime is the same Date object the builder holds, so mutating
     * that Date later changes every session built from it. A null builder throws
     * NullPointerException.
     */
    public ChatSession(Builder builder) {
        this.sessionId = builder.sessionId;
        this.type = builder.type;
        this.pageFlag = builder.pageFlag;
        this.lastUpdateTime = builder.lastUpdateTime;
        this.unreadCount = builder.unreadCount;
        this.topLevel = builder.topLevel;
        this.topTime = builder.topTime;
        this.orderTime = builder.orderTime;
    }

    /**
     * Leaves pageFlag at 1 (PageFlags.CHAT) from the field initializer and type at 0, which equals
     * ChatSessionType.CHAT, so an unconfigured session reads as a plain chat.
     */
    public ChatSession() {
    }

    public Date getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Date orderTime) {
        this.orderTime = orderTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageFlag() {
        return pageFlag;
    }

    public void setPageFlag(int pageFlag) {
        this.pageFlag = pageFlag;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getTopTime() {
        return topTime;
    }

    public Integer getTopLevel() {
        return topLevel;
    }

    public void setTopTime(Long topTime) {
        this.topTime = topTime;
    }

    public void setTopLevel(Integer topLevel) {
        this.topLevel = topLevel;
    }

    /**
     * Codes for pageFlag. Both the field initializer and Builder default to CHAT, so a session
     * gets another flag only through an explicit setPageFlag.
     */
    public static final class PageFlags {
        public static final int CHAT = 1;
        public static final int REMARK = 2;
        public static final int GROUP_APPLICATION = 4;
        public static final int NEARBY_KNOCK = 8;
        public static final int FRIEND_HISTORY = 22; // 好友历史会话
    }

    /**
     * Fixed session ids that do not depend on any chat, unlike genChatSessionByChat, which copies
     * chat.getChatId().
     */
    public static final class SessionId {
        public static final String SYS = "local_session_id_sys";
        public static final String KNOCK = "local_session_id_knock";
        public static final String GROUP_APPLICATION = "local_session_id_group_application";
    }

    /**
     * Creates a plain chat session for the given chat, updated now.
     */
    public static ChatSession genChatSessionByChat(final ChatBase chat) {
        // Built through setters rather than Builder, so unreadCount starts at 0 and the three
        // ordering fields stay null. A null chat throws NullPointerException at getChatId.
        ChatSession newChatSession = new ChatSession();
        newChatSession.setSessionId(chat.getChatId());
        newChatSession.setPageFlag(PageFlags.CHAT);
        newChatSession.setLastUpdateTime(System.currentTimeMillis());
        newChatSession.setType(ChatSessionType.CHAT);

        return newChatSession;
    }

    /**
     * Codes for the type field. CHAT is 0, the int default, so both constructors and Builder yield
     * CHAT when no type is set.
     */
    public static final class ChatSessionType {
        public static final int CHAT = 0;
        public static final int KNOCK_AGGREGATE = 2;
        public static final int SYS_NOTIFICATION = 3;
        /**
         * 群申请聚合
         */
        public static final int GROUP_APPLICATION_AGGREGATE = 4;
        /**
         * 好友会话
         */
        public static final int FRIEND_CHAT = 5;
    }

    /**
     * Each build() creates a new ChatSession from the builder's current values. One builder can be
     * reused, and later setter calls do not touch sessions already built, apart from the shared
     * orderTime Date.
     */
    public static final class Builder {

        private String sessionId;
        private int type;
        private int pageFlag = PageFlags.CHAT;
        private long lastUpdateTime;
        private long unreadCount;
        private Integer topLevel;
        private Long topTime;
        private Date orderTime;

        public Builder() {
        }

        public Builder setTopLevel(Integer topLevel) {
            this.topLevel = topLevel;
            return this;
        }

        public Builder setTopTime(Long topTime) {
            this.topTime = topTime;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setPageFlag(int pageFlag) {
            this.pageFlag = pageFlag;
            return this;
        }

        public Builder setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public Builder setUnreadCount(long unreadCount) {
            this.unreadCount = unreadCount;
            return this;
        }

        public Builder setOrderTime(Date orderTime) {
            this.orderTime = orderTime;
            return this;
        }


        public ChatSession build() {
            return new ChatSession(this);
        }
    }
}
