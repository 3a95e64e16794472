/*
 * Unread badge counts returned by the server, for feeds, chats, notifications, applications and
 * group chats, plus per-chat unread maps and a flag for profile changes. Most counts are primitive
 * longs that read as 0 when absent. The two maps and the Boolean flag have no initializer, so they
 * stay null when the response leaves them out. Only five counts have setters (bibi, moving feed,
 * application, chat message and daily report), so client code can overwrite just those after
 * parsing.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import java.util.Map;

public class UnreadCountResp {
    /**
     * Primitive long fields: a count missing from the response is 0, never null, so callers can
     * add or compare them without null checks.
     */
    private long friendFeed;
    private long chatMessage;
    private long sysNotification;
    private long chatPreview;
    private long applicationCount;
    private long organizationFeed;
    private long notification;
    private long newMovingFeedCount;
    private long newBibiCount;
    private long newDailyReportCount;

    public long getNewBibiCount() {
        return newBibiCount;
    }
    /**
     * One of the five writable counts, letting the client reset or adjust it locally after the
     * response is parsed.
     */
    public void setNewBibiCount(long newBibiCount) {
        this.newBibiCount = newBibiCount;
    }
    public long getNewMovingFeedCount() {
        return newMovingFeedCount;
    }
    public void setNewMovingFeedCount(long newMovingFeedCount) {
        this.newMovingFeedCount = newMovingFeedCount;
    }
    /*===========================================通讯录、群聊===================================*/
    /** 入群申请和群邀请数 */
    private long newJoinableCircleCount;
    /** 朋友圈组群未读聊天消息数 */
    private long newFriendGroupChatCount;
    /** 企业组群未读聊天消息数 */
    private long newOrganizationGroupChatCount;
    /** 圈子和兴趣组未读聊天消息数 */
    private long newCrowdGroupChatCount;
    /** 所有群申请、邀请的未读消息数 */
    private Map<String, Long> groupApplicationChatIdToUnreadMsgCount;
    /** 所有群单对单聊天消息的未读数 */
    private Map<String, Long> chatIdToUnreadMsgCount;

    public long getApplicationCount() {
        return applicationCount;
    }

    public void setApplicationCount(long applicationCount) {
        this.applicationCount = applicationCount;
    }

    public long getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(long chatMessage) {
        this.chatMessage = chatMessage;
    }

    public long getNotification() {
        return notification;
    }

    public long getFriendFeed() {
        return friendFeed;
    }

    public long getChatPreview() {
        return chatPreview;
    }

    public long getSysNotification() {
        return sysNotification;
    }
    public long getOrganizationFeed() {
        return organizationFeed;
    }

    public long getNewFriendGroupChatCount() {
        return newFriendGroupChatCount;
    }
    public long getNewOrganizationGroupChatCount() {
        return newOrganizationGroupChatCount;
    }
    public long getNewCrowdGroupChatCount() {
        return newCrowdGroupChatCount;
    }
    /**
     * Returns the field as held, not a copy, so changes made through the returned map are seen by
     * later calls on this object.
     */
    public Map<String, Long> getGroupApplicationChatIdToUnreadMsgCount() {
        return groupApplicationChatIdToUnreadMsgCount;
    }
    public Map<String, Long> getChatIdToUnreadMsgCount() {
        return chatIdToUnreadMsgCount;
    }
    /** 返回用户头像、昵称是否更新 */
    private Boolean userProfileUpdated;
    public Boolean getUserProfileUpdated() {
        return userProfileUpdated;
    }
    public long getNewJoinableCircleCount() {
        return newJoinableCircleCount;
    }

    public long getNewDailyReportCount() {
        return newDailyReportCount;
    }

    public void setNewDailyReportCount(long newDailyReportCount) {
        this.newDailyReportCount = newDailyReportCount;
    }
}
