/*
 * Holds the per-conversation state of a one-to-one chat shown to the login user: who the other
 * party is, anonymity and block flags in both directions, timing values for a countdown, and the
 * friend-apply button state. Fields are only stored and returned, with no checks between them. The
 * class is Serializable, so serialVersionUID must stay fixed for stored or passed instances to
 * read back.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import java.io.Serializable;

public class SingleChatBase extends ChatBase implements Serializable {
    private static final long serialVersionUID = -8097992785573522609L;
    private boolean isAnonymous; //是否匿名

    /**
     * The field name starts upper-case, but the accessors are getUserId and setUserId, the names
     * bean-style tools look for.
     */
    private String UserId; // 当前主账号ID
    private String converserName; // 会话方用户名
    private boolean blockedByConverser; // 是否被会话方屏蔽
    private boolean blockedByLoginUser; //是否屏蔽会话方
    /**
     * A boxed Long, so it is null until set and callers that unbox it must handle that. The other
     * timing fields are primitives that default to 0.
     */
    private Long remainTimeInMs; // 剩余free minute时间 毫秒
    /**
     * Starts at 0, and nothing here updates it when remainTimeInMs changes, so callers must set
     * both together.
     */
    private long lastCalRemainTimeInMs; // 上次计算剩余时间
    /**
     * Defaults to 5 * 60 * 1000 = 300000 ms, which is five minutes, unless setTotalTimeInMs
     * replaces it.
     */
    private long totalTimeInMs = 5 * 60 * 1000; // 此消息发送的总计时，单位毫秒
    private String remark; // 此用户备注
    private String converserId; // 聊天对象
    private String converserAvatar; // 聊天对象头像
    private boolean isCloseChat = false; // 是否关闭聊天窗
    private ButtonStatusEnum mobileApplyFriendStatus;//聊天界面上面的申请好友按钮状态

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public boolean isCloseChat() {
        return isCloseChat;
    }

    public void setCloseChat(boolean isCloseChat) {
        this.isCloseChat = isCloseChat;
    }

    public String getConverserName() {
        return converserName;
    }

    public void setConverserName(String converserName) {
        this.converserName = converserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isBlockedByConverser() {
        return blockedByConverser;
    }

    public void setBlockedByConverser(boolean blockedByConverser) {
        this.blockedByConverser = blockedByConverser;
    }

    public boolean isBlockedByLoginUser() {
        return blockedByLoginUser;
    }

    public void setBlockedByLoginUser(boolean blockedByLoginUser) {
        this.blockedByLoginUser = blockedByLoginUser;
    }

    public Long getRemainTimeInMs() {
        return remainTimeInMs;
    }

    public void setRemainTimeInMs(Long remainTimeInMs) {
        this.remainTimeInMs = remainTimeInMs;
    }

    public long getLastCalRemainTimeInMs() {
        return lastCalRemainTimeInMs;
    }

    public void setLastCalRemainTimeInMs(long lastCalRemainTimeInMs) {
        this.lastCalRemainTimeInMs = lastCalRemainTimeInMs;
    }

    public long getTotalTimeInMs() {
        return totalTimeInMs;
    }

    public void setTotalTimeInMs(long totalTimeInMs) {
        this.totalTimeInMs = totalTimeInMs;
    }

    public String getConverserId() {
        return converserId;
    }

    public void setConverserId(String converserId) {
        this.converserId = converserId;
    }

    public String getConverserAvatar() {
        return converserAvatar;
    }

    public void setConverserAvatar(String converserAvatar) {
        this.converserAvatar = converserAvatar;
    }

    public ButtonStatusEnum getMobileApplyFriendStatus() {
        return mobileApplyFriendStatus;
    }

    public void setMobileApplyFriendStatus(ButtonStatusEnum mobileApplyFriendStatus) {
        this.mobileApplyFriendStatus = mobileApplyFriendStatus;
    }
}
