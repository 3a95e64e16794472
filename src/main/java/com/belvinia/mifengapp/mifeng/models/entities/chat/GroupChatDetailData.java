/*
 * Carries the detail view data for one group chat in its fields: the chat id, the logged-in user,
 * the group owner and an anonymous user, with a flag, a message and a warning for display, VIP
 * status, a quota and counts of new likes and messages. It has only getters and setters, with no
 * logic and no links between fields; unlike GroupChat it does not implement Serializable.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;

public class GroupChatDetailData {
    private String chatId;
    /**
     * The logged-in user, the group owner and the anonymous user are three separate ScopedUser
     * references, each null until its setter runs.
     */
    private ScopedUser loginUser;
    private ScopedUser groupOwner;
    private ScopedUser anonymousUser;
    /**
     * Stored as given; no code here reads it to decide which other fields are filled.
     */
    private boolean allData;
    private boolean showBar;
    private String warningMessage;
    private String msg;
    private boolean vip;
    /**
     * Defaults to 0 here, unlike GroupChat, where the same-named quota starts at 1; the two fields
     * are not linked.
     */
    private int transfigurationQuota;
    /**
     * The two new-item counters are plain ints with no lower bound and are not reset by any code
     * here.
     */
    private int newLikeCount;
    private int newMsgCount;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public boolean isShowBar() {
        return showBar;
    }

    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
    }

    public ScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(ScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public boolean isAllData() {
        return allData;
    }

    public void setAllData(boolean allData) {
        this.allData = allData;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getTransfigurationQuota() {
        return transfigurationQuota;
    }

    public void setTransfigurationQuota(int quota) {
        transfigurationQuota = quota;
    }

    public int getNewLikeCount() {
        return newLikeCount;
    }

    public void setNewLikeCount(int newLikeCount) {
        this.newLikeCount = newLikeCount;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public ScopedUser getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(ScopedUser groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ScopedUser getAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(ScopedUser anonymousUser) {
        this.anonymousUser = anonymousUser;
    }
}
