/*
 * Carries newly fetched chat messages with an unread count, a minimum valid time, a vip flag and
 * an all-data flag, each with a getter and setter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileChatMessage;

import java.util.Date;
import java.util.List;

/**
 * 获取新会话的返回Model类
 */
public class LoadNewMessagesResp {
    private List<MobileChatMessage> messages;
    /**
     * Boxed Long, so the count may be null. Auto-unboxing a null count into a long throws
     * NullPointerException.
     */
    private Long unreadMsgCount;
    /**
     * The setter keeps the caller's Date reference, not a copy.
     */
    private Date minValidTime;
    private boolean vip;
    /**
     * Boxed, like allData in LoadDetailResp and unlike the primitive allData of
     * LoadHistoryMessagesResp, so check for null before use.
     */
    private Boolean allData;

    public List<MobileChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<MobileChatMessage> messages) {
        this.messages = messages;
    }

    public Long getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(Long unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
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

    public Boolean getAllData() {
        return allData;
    }

    public void setAllData(Boolean allData) {
        this.allData = allData;
    }
}
