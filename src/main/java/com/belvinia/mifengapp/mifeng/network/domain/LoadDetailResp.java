/*
 * Carries the initial state for opening a chat or a group chat: the chat, its messages, the
 * logged-in and anonymous users, and the group owner. It also holds flags such as vip and whether
 * all data is loaded, plus counters and an avatar id. Every field has a getter, and all but
 * hasNewChatMemberBan also have setters, so that flag can only be read through this class.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChat;
import com.belvinia.mifengapp.servermodels.MobileChatMessage;
import com.belvinia.mifengapp.servermodels.MobileScopedUser;

import java.util.Date;
import java.util.List;

/**
 * 聊天/群组聊天的初始化数据返回Model类
 */
public class LoadDetailResp {
    private String msg;
    private MobileChat chat;
    private MobileScopedUser loginUser;
    private List<MobileChatMessage> messages;
    /**
     * Boxed Boolean, so it has three states: true, false or null. Unboxing null in a condition
     * throws NullPointerException.
     */
    private Boolean allData;
    /**
     * The setter keeps the caller's Date reference rather than a copy, so later edits to that Date
     * change this value.
     */
    private Date minValidTime;
    /**
     * This flag and the int counters below are primitives, so they default to false or 0 when
     * unset.
     */
    private boolean vip;
    private int transfigurationQuota;
    private int newLikeCount;
    private MobileScopedUser anonymousUser;//获取匿名设置
    private String avatarId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MobileChat getChat() {
        return chat;
    }

    public void setChat(MobileChat chat) {
        this.chat = chat;
    }

    public List<MobileChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatMessage> messages) {
        this.messages = messages;
    }

    public MobileScopedUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(MobileScopedUser loginUser) {
        this.loginUser = loginUser;
    }

    public Boolean getAllData() {
        return allData;
    }

    public void setAllData(Boolean allData) {
        this.allData = allData;
    }

    public Date getMinValidTime() {
        return minValidTime;
    }

    public void setMinValidTime(Date minValidTime) {
        this.minValidTime = minValidTime;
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

    public void setTransfigurationQuota(int transfigurationQuota) {
        this.transfigurationQuota = transfigurationQuota;
    }

    public int getNewLikeCount() {
        return newLikeCount;
    }

    public void setNewLikeCount(int newLikeCount) {
        this.newLikeCount = newLikeCount;
    }

    public MobileScopedUser getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(MobileScopedUser groupOwner) {
        this.groupOwner = groupOwner;
    }


    /**
     * Getter with an isHas prefix and no matching setter, so the flag stays false unless assigned
     * by other means.
     */
    public boolean isHasNewChatMemberBan() {
        return hasNewChatMemberBan;
    }

    /**
     * These fields are declared after the methods that use them. Placement has no effect on
     * behavior.
     */
    private MobileScopedUser groupOwner;
    private boolean hasNewChatMemberBan;

    public MobileScopedUser getAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(MobileScopedUser anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
}
